package com.quavidor.musicstore.util;

/**
 * Size of a home grid cell: a full-width row or half of a row.
 */
public enum SquareType {
    LARGE_ITEM, MEDIUM_ITEM
}
