package com.allefen.view_live.adapter;

/**
 * The live module's name for view_commons' bottom-sheet list (showBottomListview).
 */
public class BottomList extends com.allefen.view_commons.adapter.BottomList {
}
