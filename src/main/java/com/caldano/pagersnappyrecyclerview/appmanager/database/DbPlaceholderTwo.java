/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.caldano.pagersnappyrecyclerview.appmanager.database;

class DbPlaceholderTwo {}
