/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.caldano.pagersnappyrecyclerview.recycler;

class RecyclerStub {
}
