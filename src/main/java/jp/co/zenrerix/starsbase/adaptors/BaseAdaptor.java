package jp.co.zenrerix.starsbase.adaptors;

import jp.co.zenrerix.starsbase.UtilImpl;

/**
 * Gives the adaptors UtilImpl's protected helpers, runOnUiThread and trace.
 */
public class BaseAdaptor extends UtilImpl {
}
