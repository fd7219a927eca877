/*
 * Declares an empty package-private class with no members.
 */
package com.belvonex.controlcenter;

class EmptyStub {
}
