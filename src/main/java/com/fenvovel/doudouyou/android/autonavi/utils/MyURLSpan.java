package com.fenvovel.doudouyou.android.autonavi.utils;

/**
 * Kinds of the links that Utils.scrapeHref writes into list texts. A link's href carries the
 * EnumUrl ordinal, an id and the EnumScreenType ordinal: a user link (ordinal 0) opens the user's
 * profile, UrlOther hands the id (a row index) to the screen's IUrlOnclick.
 */
public class MyURLSpan {

	public enum EnumUrl {
		UrlUser, UrlOther
	}

	public enum EnumScreenType {
		TypeMain, TypeChild
	}

	public interface IUrlOnclick {
		public void displayUrlOnclick(int position, String url);
	}
}
