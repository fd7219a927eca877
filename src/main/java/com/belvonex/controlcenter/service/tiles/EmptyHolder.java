/*
 * Declares an empty class with no fields or methods.
 */
package com.belvonex.controlcenter.service.tiles;

class EmptyHolder {
}
