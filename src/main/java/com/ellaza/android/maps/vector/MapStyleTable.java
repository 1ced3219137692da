/*
 * Holds a map style read from a text stream by load and answers rendering queries about it: line
 * and area colours and widths, point sizes, label paint pairs, icon visibility, icon-only flags
 * and icon labels. load passes each name=value line to a parser, and each parser fills hashtables
 * keyed by packed integers, with type from bit 24, level from bit 16, and subtype and style flag
 * below. The getters rebuild the same keys to find values. A lookup tries the exact key, then the
 * same key with 255 in the level or type slot as a wildcard, and otherwise falls back to
 * ColorTable values or the default paints. Font lines must come before the PointStyle lines that
 * name them, because parsePointStyle only links a font that is already in paintSets.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class MapStyleTable
{
	/**
	 * Used by the default paints and returned by createTypeface when no style name matches; it is
	 * read when a table is built or a Font line is parsed, so changing it affects only later ones.
	 */
	public static Typeface defaultTypeface = Typeface.SANS_SERIF;

	public String name = "default";
	/**
	 * colors and widths share makeDetailKey keys, e.g. a LineStyle entry stores its colour and its
	 * width under the same key.
	 */
	private Hashtable colors   = new Hashtable();
	private Hashtable widths   = new Hashtable();
	/**
	 * Point sizes keyed by the makeKey or makeNamedKey values built in parsePointStyle.
	 */
	private Hashtable pointSizes      = new Hashtable();
	/**
	 * Keyed by the subtype field of a PointStyle line; getPointSize checks its level argument
	 * against these keys before looking up any size.
	 */
	private Hashtable keysByLevel     = new Hashtable();
	/**
	 * Maps a point style key to the hashCode of a Font entry name, which is the key into
	 * paintSets.
	 */
	private Hashtable styleKeys       = new Hashtable();
	/**
	 * Keyed by PointStyle subtypes that got a font link; findPaints and findNamedPaints test their
	 * level argument against these keys before looking further.
	 */
	private Hashtable defaultKeys     = new Hashtable();
	/**
	 * Font entry name hashCode mapped to a two-element Paint array, fill first and stroke second.
	 */
	private Hashtable paintSets       = new Hashtable();
	/**
	 * Acts as a set of named-style hashCodes for hasNamedStyle; the stored value is always 1.
	 */
	private Hashtable namedKeys       = new Hashtable();
	private Hashtable iconGroups      = new Hashtable(); // <subType, minimum level>
	/**
	 * Indexed by subtype 0 to 255; codes outside that range are ignored when set and read as
	 * false.
	 */
	private boolean iconOnly[]        = new boolean[256];
	private String iconLabels[]       = new String[256];

	public Paint[] defaultPaints = new Paint[2];

	/**
	 * Builds the default pair: black filled text and a white 2-pixel stroke with the same size,
	 * scale and typeface, so the stroke traces the same glyphs as the fill.
	 */
	public MapStyleTable(){
		super();
		try
		{
			for(int i = 0; i < iconOnly.length; i++) iconOnly[i] = false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		final Paint factory = new Paint();
		factory.setAntiAlias(true);
		factory.setColor(Color.BLACK);
		factory.setStyle(Style.FILL);
		factory.setTextSize(MapConfig2.labelSize);
		factory.setTextScaleX(0.9f);
		factory.setTypeface(defaultTypeface);
		factory.setSubpixelText(true);

		final Paint stroke = new Paint();
		stroke.setAntiAlias(true);
		stroke.setColor(Color.WHITE);
		stroke.setStyle(Style.STROKE);
		stroke.setStrokeWidth(2);
		stroke.setTextSize(MapConfig2.labelSize);
		stroke.setTextScaleX(0.9f);
		stroke.setTypeface(defaultTypeface);
		stroke.setSubpixelText(true);

		defaultPaints[0] = factory;
		defaultPaints[1] = stroke;
	}

	public MapStyleTable(String name)
	{
		this.name = name;
	}

	/**
	 * Passes the arguments to ColorTable.getScaledValue with the code first and the level second.
	 */
	public static float interpolate(final int z, final int code, final float defaultValue)
	{
		return ColorTable.getScaledValue(code, z, defaultValue);
	}

	public static int colorForLevel(final int z)
	{
		// Levels below 12 give 0, which as an ARGB int is fully transparent; 12 and above give
		// opaque RGB(140,174,200).
		if(z < 12)
			return 0;
		return Color.rgb(140, 174, 200);
	}

	//--------------------------------------------------------------------------
	private static int parseAlpha(final String param)
	{
		// Falls back to 255 when parsing fails, so a non-numeric level such as * becomes 255, the
		// wildcard level that getColor and getLineWidth try second.
		int alpha = 255;
		try
		{
			alpha = Integer.parseInt(param.trim());
		}
		catch(Exception ex)
		{ }
		return alpha;
	}

	//--------------------------------------------------------------------------
	private static final int lookup(final Hashtable table, final Integer key)
	{
		// Throws NullPointerException when the key is absent, so every caller tests containsKey
		// first.
		return ((Integer)table.get(key)).intValue();
	}

	//--------------------------------------------------------------------------
	private static Typeface createTypeface(final Typeface defaultValue, final String fontName)
	{
		// Starts from defaultTypeface and only replaces it when the trimmed name matches PLAIN,
		// BOLD, ITALIC or BOLD_ITALIC, ignoring case; a match derives that style from
		// defaultValue, e.g. BOLD gives Typeface.create(SANS_SERIF, BOLD) from parseFontStyle.
		Typeface result = defaultTypeface;
		try
		{
			if(StringUtil.isNotBlank(fontName))
			{
				final String name = fontName.trim();
				for(int i = 0; i < fontStyleNames.length; i++)
				{
					if(fontStyleNames[i].equalsIgnoreCase(name))
					{
						result = Typeface.create(defaultValue, fontStyleFlags[i]);
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	private static Integer makeKey(int paramType, int level)
	{
		// Leaves the low 16 bits zero, e.g. makeKey(1, 12) is 0x010C0000; type 255 sets the sign
		// bit, so wildcard keys are negative.
		return new Integer((paramType << 24) + (level << 16));
	}

	/**
	 * Adds subtype from bit 8 and the style flag in bit 0; e.g. type 1, level 12, subtype 5,
	 * non-normal gives 0x010C0501 = 17564929.
	 */
	private static Integer makeDetailKey(int paramType, int level, int subType, boolean normalStyle)
	{
		// lowest bit: 0 for normal style, 1 otherwise
		return new Integer((paramType << 24) + (level << 16) + (subType << 8) + (normalStyle ? 0 : 1));
	}

	private static Integer makeNamedKey(int paramType, int level, String name)
	{
		// Blank names fall back to the plain key; otherwise the name's hashCode is added without
		// masking, so it can carry into the level and type bits.
		if(!StringUtil.isNotBlank(name))
			return makeKey(paramType, level);
		return new Integer((paramType << 24) + (level << 16) + name.hashCode());
	}

	//--------------------------------------------------------------------------
	private void parseAreaStyle(final String params)
	{
		try
		{
			// Fields 0, 1 and 3 give level, subtype and colour, stored as the normal-style colour
			// for type 2; short lines or bad numbers are dropped silently.
			final String tokens[] = params.trim().split(",");
			if(tokens.length >= 4)
			{
				final int level = parseAlpha(tokens[0].trim());
				final int subType = Integer.parseInt(tokens[1].trim());
				final int hyperlinkColor = ColorTable.parseColor(tokens[3].trim());
				Integer key = makeDetailKey(2, level, subType, true);
				colors.put(key, new Integer(hyperlinkColor));
			}
		}
		catch(Exception ex)
		{ }
	}

	//--------------------------------------------------------------------------
	private void parseFontStyle(final String name, final String params)
	{
		try
		{
			// Fields 1 to 4 give text size, style name, fill colour and stroke colour, and an
			// optional field 5 gives the stroke width, default 2; the pair is stored under the
			// hashCode of the text left of '='.
			final String tokens[] = params.trim().split(",");
			if(tokens.length >= 5)
			{
				final int size = Integer.parseInt(tokens[1].trim());
				final int textColor = ColorTable.parseColor(tokens[3].trim());
				final int strokenColor = ColorTable.parseColor(tokens[4].trim());
				final String fontName = tokens[2].trim();
				final int strokeWidth = tokens.length > 5 ? Integer.parseInt(tokens[5].trim()) : 2;
				Typeface font = createTypeface(Typeface.SANS_SERIF, fontName);
				final Paint fillPaint = new Paint();
				fillPaint.setAntiAlias(true);
				fillPaint.setColor(textColor);
				fillPaint.setStyle(Style.FILL);
				fillPaint.setTextSize(size);
				fillPaint.setTextScaleX(0.9f);
				fillPaint.setTypeface(font);
				fillPaint.setSubpixelText(true);

				final Paint strokePaint = new Paint();
				strokePaint.setAntiAlias(true);
				strokePaint.setColor(strokenColor);
				strokePaint.setStyle(Style.STROKE);
				strokePaint.setStrokeWidth(strokeWidth);
				strokePaint.setTextSize(size);
				strokePaint.setTextScaleX(0.9f);
				strokePaint.setTypeface(font);
				strokePaint.setSubpixelText(true);

				// Index 0 is the fill paint and index 1 the stroke paint, the same order as
				// defaultPaints.
				final Paint paints[] = new Paint[]{fillPaint, strokePaint};

				final Integer key = new Integer(name.hashCode());
				paintSets.put(key, paints);
			}
		}
		catch(Exception ex)
		{ }
	}

	//--------------------------------------------------------------------------
	private Paint[] findPaints(int subType, int level)
	{
		// Returns defaultPaints unless fonts exist and the level is a key in defaultKeys; then it
		// tries the key with subType in the type slot, then with 255 there as a wildcard.
		Paint paints[] = defaultPaints;
		if(!paintSets.isEmpty())
		{
			if(defaultKeys.containsKey(new Integer(level)))
			{
				final Integer key = makeKey(subType, level);
				Integer paintsKey = (Integer)styleKeys.get(key);
				if(paintsKey != null)
					paints = (Paint[])paintSets.get(paintsKey);
				else
				{
					final Integer defaultKey = makeKey(255, level);
					paintsKey = (Integer)styleKeys.get(defaultKey);
					if(paintsKey != null)
					{
						paints = (Paint[])paintSets.get(paintsKey);
					}
				}
			}
		}
		return paints;
	}

	//--------------------------------------------------------------------------
	private Paint[] findNamedPaints(int subType, int level, String name)
	{
		// Four lookups in order: named key for subType, named key with wildcard type 255, plain
		// key for subType, plain wildcard key; the first one found in styleKeys wins, else
		// defaultPaints. A blank name makes the first two the same as the last two.
		Paint[] paints = defaultPaints;
		if(!paintSets.isEmpty() && defaultKeys.containsKey(new Integer(level)))
		{
			final Integer namedKey = makeNamedKey(subType, level, name);
			Integer paintsKey = (Integer)styleKeys.get(namedKey);
			if(paintsKey != null)
				paints = (Paint[])paintSets.get(paintsKey);
			else
			{
				final Integer defaultNamedKey = makeNamedKey(255, level, name);
				paintsKey = (Integer)styleKeys.get(defaultNamedKey);
				if(paintsKey != null)
				{
					paints = (Paint[])paintSets.get(paintsKey);
				}
				else
				{
					final Integer key = makeKey(subType, level);
					paintsKey = (Integer)styleKeys.get(key);
					if(paintsKey != null)
						paints = (Paint[])paintSets.get(paintsKey);
					else
					{
						final Integer defaultKey = makeKey(255, level);
						paintsKey = (Integer)styleKeys.get(defaultKey);
						if(paintsKey != null)
						{
							paints = (Paint[])paintSets.get(paintsKey);
						}
					}
				}
			}
		}
		return paints;
	}

	//--------------------------------------------------------------------------
	private void parseLineStyle(final String params)
	{
		try
		{
			// Fields 0, 1, 4 and 5 give level, subtype, width and colour for the normal style;
			// with nine or more fields, 7 and 8 give width and colour for the other style.
			final String tokens[] = params.trim().split(",");
			if(tokens.length >= 6)
			{
				final int level = parseAlpha(tokens[0].trim());
				final int subType = Integer.parseInt(tokens[1].trim());
				final int lineWidth = Integer.parseInt(tokens[4].trim());
				final int lineColor = ColorTable.parseColor(tokens[5].trim());
				Integer key = makeDetailKey(1, level, subType, true);
				colors.put(key, new Integer(lineColor));
				widths.put(key, new Integer(lineWidth));
				if(tokens.length >= 9)
				{
					final int hyperlinkWidth = Integer.parseInt(tokens[7].trim());
					final int hyperlinkColor = ColorTable.parseColor(tokens[8].trim());
					key = makeDetailKey(1, level, subType, false);
					colors.put(key, new Integer(hyperlinkColor));
					widths.put(key, new Integer(hyperlinkWidth));
				}
			}
		}
		catch(Exception ex)
		{ }
	}

	//--------------------------------------------------------------------------
	private void parsePointStyle(final String params)
	{
		try
		{
			// Fields are level, subtype, quoted style name or *, size and Font entry name; a size
			// is stored only when it is non-negative, and a font link only when that Font entry
			// was already loaded.
			final String tokens[] = params.trim().split(",");
			if(tokens.length >= 5)
			{
				final int level = parseAlpha(tokens[0].trim());
				final int subType = Integer.parseInt(tokens[1].trim());
				final String namedStyle = tokens[2].replaceAll("\"", "").trim();
				Integer key;
				// * gives an unnamed key; any other name is also recorded in namedKeys for
				// hasNamedStyle.
				if(namedStyle == null || "*".equalsIgnoreCase(namedStyle))
					key = makeKey(level, subType);
				else
				{
					key = makeNamedKey(level, subType, namedStyle);
					namedKeys.put(new Integer(namedStyle.hashCode()), new Integer(1));
				}
				if(StringUtil.isNotBlank(tokens[3]))
				{
					final int paintSize = Integer.parseInt(tokens[3].trim());
					if(paintSize >= 0)
					{
						pointSizes.put(key, new Integer(paintSize));
						keysByLevel.put(new Integer(subType), key);
					}
				}
				if(StringUtil.isNotBlank(tokens[4]))
				{
					final Integer paintsKey = new Integer(tokens[4].trim().hashCode());
					if(paintSets.containsKey(paintsKey))
					{
						styleKeys.put(key, paintsKey);
						defaultKeys.put(new Integer(subType), key);
					}
				}
			}
		}
		catch(Exception ex)
		{ }
	}

	//--------------------------------------------------------------------------
	private void parseIconStyle(String params)
	{
		try
		{
			// Field 0 is the minimum level and each later field a subtype hidden below it; bad
			// subtypes are logged and skipped while the rest still load, and a later line for the
			// same subtype replaces its level.
			String tokens[] = params.trim().split(",");
			if(tokens.length >= 2)
			{
				final int minLevel = parseAlpha(tokens[0].trim());
				for(int i = 1; i < tokens.length; i++)
				{
					try
					{
						final int subType = Integer.parseInt(tokens[i].trim());
						iconGroups.put(new Integer(subType), new Integer(minLevel));
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		catch(Exception ex)
		{ }
	}

	private void parseIconOnly(final String params)
	{
		try
		{
			// Needs at least two fields, then marks every field, including the first, as an
			// icon-only subtype.
			final String tokens[] = params.trim().split(",");
			if(tokens.length >= 2)
			{
				for(int i = 0; i < tokens.length; i++)
				{
					try
					{
						final int code = Integer.parseInt(tokens[i].trim());
						if(code >= 0 && code < iconOnly.length)
							iconOnly[code] = true;
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		catch(Exception ex)
		{ }
	}

	private void parseIconLabel(final String params)
	{
		try
		{
			// Field 1 has its quotes removed; blank labels and subtypes outside 0 to 255 are
			// ignored, and a label containing a comma keeps only the text before it.
			final String tokens[] = params.trim().split(",");
			if(tokens.length >= 2)
			{
				final int code = Integer.parseInt(tokens[0].trim());
				final String label = tokens[1].replaceAll("\"", "").trim();
				if(StringUtil.isNotBlank(label) && code >= 0 && code < iconLabels.length)
					iconLabels[code] = label;
			}
		}
		catch(Exception ex)
		{ }
	}

	//--------------------------------------------------------------------------
	public final int getColor(int paramType, int level, int subType, boolean normalStyle)
	{
		// Tries the exact level, then level 255, which holds entries whose level field was * or
		// 255.
		if(!colors.isEmpty())
		{
			Integer key = makeDetailKey(paramType, level, subType, normalStyle);
			if(colors.containsKey(key))
				return lookup(colors, key);
			key = makeDetailKey(paramType, 255, subType, normalStyle);
			if(colors.containsKey(key))
				return lookup(colors, key);
		}
		int result;
		// Built-in fallback: line subtypes 9 to 22 get a level-dependent colour from ColorTable,
		// other subtypes 0 to 63 read a palette array chosen by type and style, and anything else
		// gives 0.
		if((paramType == 1) && (subType >= 9 && subType <= 22))
			result = ColorTable.getColor(subType, level, normalStyle);
		else if(subType >= 0 && subType < 64)
			result = (paramType == 1) ?
				(normalStyle ? ColorTable.mainPaletteAlt[subType] : ColorTable.lineColors[subType]) :
					(normalStyle ? ColorTable.mainPaletteAlt[subType] : ColorTable.altPaletteAlt[subType]);
		else
			result = 0;
		return result;
	}

	//--------------------------------------------------------------------------
	public final int getLineWidth(int paramType, int level, int subType, boolean normalStyle)
	{
		// Same two-step lookup as getColor; with no stored width, only line subtypes 9 to 22 get a
		// ColorTable width and every other case gives 0.
		if(!widths.isEmpty())
		{
			Integer key = makeDetailKey(paramType, level, subType, normalStyle);
			if(widths.containsKey(key))
				return lookup(widths, key);
			key = makeDetailKey(paramType, 255, subType, normalStyle);
			if(widths.containsKey(key))
				return lookup(widths, key);
		}
		return ((paramType == 1) && (subType >= 9 && subType <= 22)) ? ColorTable.getWidth(subType, level) : 0;
	}

	//--------------------------------------------------------------------------
	public final int getPointSize(int paramType, int level, String name)
	{
		// Returns the stored size from the first key that matches, trying named, named wildcard,
		// plain and plain wildcard keys in that order; with no match, or when level is not a
		// subtype key in keysByLevel, the level value comes back unchanged.
		if(!pointSizes.isEmpty() && !keysByLevel.isEmpty() && keysByLevel.containsKey(new Integer(level)))
		{
			final Integer namedKey = makeNamedKey(paramType, level, name);
			if(pointSizes.containsKey(namedKey))
				level = lookup(pointSizes, namedKey);
			else
			{
				final Integer defaultNamedKey = makeNamedKey(255, level, name);
				if(pointSizes.containsKey(defaultNamedKey))
					level = lookup(pointSizes, defaultNamedKey);
				else
				{
					final Integer key = makeKey(paramType, level);
					if(pointSizes.containsKey(key))
						level = lookup(pointSizes, key);
					else
					{
						final Integer defaultKey = makeKey(255, level);
						if(pointSizes.containsKey(defaultKey))
							level = lookup(pointSizes, defaultKey);
					}
				}
			}
		}
		return level;
	}

	//--------------------------------------------------------------------------
	public final String getIconLabel(final int subType)
	{
		// Gives null for an unset subtype in range, but an empty string outside 0 to 255.
		return (subType >= 0 && subType < iconLabels.length) ? iconLabels[subType] : new String();
	}

	//--------------------------------------------------------------------------
	public final void load(final InputStream stream)
	{
		try
		{
			// Reads with the platform default charset.
			final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			int delimiter;
			String name, value;
			while((line = reader.readLine()) != null)
			{
				try
				{
					line = line.trim();
					if(line == null || line.length() <= 0 || line.startsWith("#"))
						continue;
					// Splits at the first '='; a line with no '=' or starting with one gives a
					// null name and value, and each parser then fails inside its own try block.
					delimiter = line.indexOf("=");
					name = (delimiter > 0) ? line.substring(0, delimiter).trim() : null;
					value = (delimiter > 0) ? line.substring(delimiter + 1).trim() : null;
					// Prefix tests run in order, so longer keys that share a prefix must stay
					// ahead: IconStyle, IconOnly and IconLabel come before Icon, and
					// DefaultFontHeight and DefaultFontWidth come before DefaultFont.
					if(line.startsWith("Font"))
						parseFontStyle(name, value);
					else if(line.startsWith("BackgroundColor"))
					{ }
					else if(line.startsWith("Version"))
					{
						// Only validates; a non-numeric version throws and is caught per line, so
						// only this line is skipped.
						Integer.parseInt(value);
					}
					else if(line.startsWith("IconStyle"))
						parseIconStyle(value);
					else if(line.startsWith("IconOnly"))
						parseIconOnly(value);
					else if(line.startsWith("IconLabel"))
						parseIconLabel(value);
					else if(line.startsWith("Icon") || line.startsWith("HwyIcon")
							|| line.startsWith("GIcon") || line.startsWith("GIconTilt"))
					{ }
					else if(line.startsWith("AreaStyle"))
						parseAreaStyle(value);
					else if(line.startsWith("LineStyle"))
						parseLineStyle(value);
					else if(line.startsWith("PointStyle"))
						parsePointStyle(value);
					else if(line.startsWith("ThinLine"))
					{ }
					else if(line.startsWith("DefaultFontHeight"))
					{ }
					else if(line.startsWith("DefaultLabelMargin"))
					{ }
					else if(line.startsWith("DefaultFontWidth"))
					{ }
					else if(line.startsWith("LabelOffsetX"))
					{ }
					else if(line.startsWith("LabelOffsetY"))
					{ }
					else if(line.startsWith("SpecialPoiOffset"))
					{ }
					else if(line.startsWith("AllPoiRightSideAligned"))
					{ }
					else if(line.startsWith("RoadPattern"))
					{ }
					else if(line.startsWith("RoadLabelDistance"))
					{ }
					else if(line.startsWith("DefaultFont"))
					{ }
					else if(line.startsWith("LabelAlongRoad"))
					{ }
					else if(line.startsWith("Opacity"))
					{ }
				}
				catch(Exception ex)
				{ }
			}
			// Closing the reader also closes the caller's stream.
			reader.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final boolean isIconOnly(final int subType)
	{
		return (subType >= 0 && subType < iconOnly.length) ? iconOnly[subType] : false;
	}

	public final boolean isVisible(int level, int subType)
	{
		// Subtypes with no IconStyle entry are visible at every level; listed ones only at or
		// above their minimum level.
		return !iconGroups.containsKey(new Integer(subType)) ||
			(level >= lookup(iconGroups, new Integer(subType)));
	}

	public final boolean hasNamedStyle(final String name)
	{
		// Matches by hashCode only; a null name throws NullPointerException.
		return namedKeys.containsKey(new Integer(name.hashCode()));
	}

	//--------------------------------------------------------------------------
	private static String fontStyleNames[] = new String[]{"PLAIN", "BOLD", "ITALIC", "BOLD_ITALIC"};
	/**
	 * Parallel to fontStyleNames: the index of the matched name selects the Typeface style flag.
	 */
	private static int fontStyleFlags[] = new int[]{Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC};

	public final Paint[] getPaints(final int type, final LabelText request)
	{
		// An enabled request looks its paints up by its first line of text as a style name; in
		// both cases fontSize fills the level slot of the key.
		return request.enabled ? findNamedPaints(type, request.fontSize, request.lines[0])
			: findPaints(type, request.fontSize);
	}
}
