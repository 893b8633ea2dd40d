package com.allefen.view_live.util;

/**
 * The live module's name for view_commons' dp conversion (convertIntToDp).
 */
public class ScaleSizeUtil extends com.allefen.view_commons.utils.ScaleSizeUtil {
}
