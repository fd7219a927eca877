/*
 * Declares an empty package-private class with no members.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners;

class EmptyHelper {
}
