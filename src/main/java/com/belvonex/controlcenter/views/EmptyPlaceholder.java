/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.belvonex.controlcenter.views;

class EmptyPlaceholder {}
