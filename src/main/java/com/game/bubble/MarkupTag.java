package com.game.bubble;

/**
 * One inline markup tag of the text drawn by BitmapFont2 and FontStyle: a colour tag (kind 0) that
 * sets the colour of the text after it, or an icon tag (iconWidth > 0) drawn as the client image
 * imageId. text is the lowercase tag text that is matched in the text; closeTag ends the tagged
 * span.
 */
public final class MarkupTag {
	/** closes a coloured span: back to the normal text colour */
	public static final MarkupTag NORMAL = new MarkupTag("<n>", "<n>", 0, -1, 0, 0);
	/** a requirement that is not met */
	public static final MarkupTag UNMET = new MarkupTag("<r>", "<n>", 0, -65536, 0, 0);
	public static final MarkupTag HEADER = new MarkupTag("<h>", "<n>", 0, -2560, 0, 0);
	public static final MarkupTag HIGHLIGHT = new MarkupTag("<q>", "<n>", 0, -16712538, 0, 0);
	public static final MarkupTag HIGHLIGHT2 = new MarkupTag("<o>", "<n>", 0, -3147007, 0, 0);
	/** a player name */
	public static final MarkupTag NAME = new MarkupTag("<v>", "<n>", 0, -66816, 0, 0);
	/** item grades 1 to 5, in the grade colours */
	public static final MarkupTag GRADE1 = new MarkupTag("<g1>", "<n>", 0, GameUtil.colorForCode(1), 0, 0);
	public static final MarkupTag GRADE2 = new MarkupTag("<g2>", "<n>", 0, GameUtil.colorForCode(2), 0, 0);
	public static final MarkupTag GRADE3 = new MarkupTag("<g3>", "<n>", 0, GameUtil.colorForCode(3), 0, 0);
	public static final MarkupTag GRADE4 = new MarkupTag("<g4>", "<n>", 0, GameUtil.colorForCode(4), 0, 0);
	public static final MarkupTag GRADE5 = new MarkupTag("<g5>", "<n>", 0, GameUtil.colorForCode(5), 0, 0);
	/** underlined link text up to the closing tag; not a colour tag for FontStyle */
	public static final MarkupTag LINK1 = new MarkupTag("<l1>", "<n>", 1, -16646423, 0, 0);
	public static final MarkupTag LINK2 = new MarkupTag("<l2>", "<n>", 1, -16646423, 0, 0);
	public static final MarkupTag LINK3 = new MarkupTag("<l3>", "<n>", 1, -16646423, 0, 0);

	/** the prefix SubMenuScreen puts before a row that has no tag of its own: the row's text in the normal colour */
	public static final MarkupTag CHAT = new MarkupTag(":-chat", "<n>", 0, -1, 0, 0);

	/**
	 * All tags in matching order: when one tag text is a prefix of another, the earlier entry
	 * wins. The texts hold no regular-expression characters, since FontStyle and the link
	 * splitting use them as patterns.
	 */
	public static MarkupTag[] tags = { NORMAL, UNMET, HEADER, HIGHLIGHT, HIGHLIGHT2, NAME, GRADE1, GRADE2, GRADE3, GRADE4, GRADE5, LINK1, LINK2, LINK3, CHAT };
	/**
	 * Emoticons "<e1>".."<e32>": icon tags drawn as client images 464..495 (the ones the world scene keeps drawable into a text
	 * line), 16 wide; the first 32 tags (IconPickerScreen offers tags 0..31).
	 */
	public static final int EMOTICONS = 32;
	static {
		MarkupTag[] all = new MarkupTag[EMOTICONS + tags.length];
		for (int i = 0; i < EMOTICONS; ++i) all[i] = new MarkupTag("<e" + (i + 1) + ">", "", 0, -1, 464 + i, 16);
		System.arraycopy(tags, 0, all, EMOTICONS, tags.length);
		tags = all;
	}

	public String text;
	public String closeTag;
	public int kind;
	public int color;
	public int imageId;
	public int iconWidth;

	public MarkupTag(String text, String closeTag, int kind, int color, int imageId, int iconWidth) {
		this.text = text;
		this.closeTag = closeTag;
		this.kind = kind;
		this.color = color;
		this.imageId = imageId;
		this.iconWidth = iconWidth;
	}
}
