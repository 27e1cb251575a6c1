/*
 * Wraps a string into display lines at spaces against the parsed width, then draws those lines.
 * The constructor runs the whole parse. Embedded-content markers are registered with the file
 * cache, and private-use characters switch the font, background colour and alignment. Each
 * finished line goes through lineAdd into parallel per-row arrays, which also track widths,
 * heights and a deduplicated colour table. After parsing the arrays are trimmed to the line count,
 * and the getters and render read them by row index; release unregisters the content files and
 * drops the text and style references.
 */
package alroLia.common.utils;

import client.IGraphics;

import alroLia.common.objs.IResource;
import alroLia.common.objs.cRichText;
import alroLia.common.objs.font.cFont;
import alroLia.common.objs.style.cStyle;
import alroLia.common.objs.style.cStyleSheet;

/** text parser; evaluates evaluating of text contents on word-base linebreaking */
public class cTextParser implements IResource
{
 /**
  * Initial length of the per-line and colour arrays, also passed to U.ar_add as its capacity
  * argument when a row is added.
  */
 private static final int RESERVE_CAPACITY = 10;
 
 private cFileCache m_fileCache;
 private cStyle m_style;
 private String m_text;
 private cStyleSheet m_styleSheet;
 private int m_parsedWidth;
 private int m_parsedHeight;
 /**
  * Line cap: 0 means no cap in the height accounting, and 1 turns on clipping and merged
  * single-line drawing.
  */
 private int m_maxLines;

 /* clippping*/   
 private boolean m_clip;
 /**
  * Four-int buffer, allocated only for single-line text, that holds the graphics sub clip saved in
  * render and restored after drawing.
  */
 private int [] m_subclip;

 /* lines */
 private short [] m_lineOffset		 = new short [RESERVE_CAPACITY];
 private short [] m_lineSize		 = new short [RESERVE_CAPACITY];
 private short [] m_lineW			 = new short [RESERVE_CAPACITY];
 private short [] m_lineBaseline     = new short [RESERVE_CAPACITY]; // baseline (distance from text upper coord to the its baseline)
 private short [] m_lineH    		 = new short [RESERVE_CAPACITY];
 /**
  * Per-row flags; only the low two bits are used, holding the alignment 0 left, 1 center, 2 right.
  */
 private byte  [] m_lineFlags 	 	 = new byte  [RESERVE_CAPACITY];  
 /**
  * Per-row starting font index into the style sheet fonts.
  */
 private byte  [] m_lineFont  	 	 = new byte  [RESERVE_CAPACITY];  
 /**
  * Per-row position in m_colors, or -1 for no background.
  */
 private byte  [] m_lineBkColor 	 = new byte  [RESERVE_CAPACITY];  
 private int m_lineCount;

//_ metrics
 private int m_lineW0; 
 private int m_lineMaxW = 0;
 private int m_height = 0;
 /**
  * Font index the parse started with; rows using it are drawn with the font the caller passes to
  * getLineFont.
  */
 private int m_defaultFontIndex;
 /**
  * Sum of row heights up to m_maxLines, or of all rows when there is no cap.
  */
 private int m_heightLimited = 0;
 
//_ contents
private int [] m_contentFileIds = null;
 private int [] m_contentFileIndexes = null;
private short [] m_contentW = null;
 private short [] m_contentH = null;
 private short [] m_contentFileObjIds = null;

 /**
  * Distinct background colour indices in first-seen order; rows refer to them by position.
  */
 private int [] m_colors = new int [RESERVE_CAPACITY];
 private int m_colorCount;
 
public cTextParser (cStyleSheet styleSheet, cStyle style, String text, int parsedWidth, int parsedHeight, cFileCache fileCache, int optMaxLines)
{
 m_styleSheet = styleSheet;
 m_style = style;
 m_text  = text;
 m_parsedWidth  = parsedWidth;
 m_parsedHeight = parsedHeight;
 // A non-positive override falls back to the style's own line limit.
 m_maxLines = optMaxLines <= 0 ? style.getMaxLines () : optMaxLines;
 
 parse (fileCache);
}

public int [] getContentFileIds () {return m_contentFileIds;}
public int [] getContentFileIndexes () {return m_contentFileIndexes;}
 public cStyle getStyle () {return m_style;}
 public String getText () {return m_text;}
 public int getParsedWidth () {return m_parsedWidth;} 
 public int getParsedHeight () {return m_parsedHeight;} 
 
 public int getHeight () {return m_height;} 

 /** height of contents limit of MaxLines value  */
 public int getHeightLimited () {return m_heightLimited;} 

 /** height of content when the next label is placed, encompass line advance */
 public int getHeightWithAdvance () {return m_height + (m_lineCount > 0 ? m_lineCount-1 : 0);} 

 /** height of content limit of MaxLines value when the next label is placed, encompass line advance  */
 public int getHeightLimitedWithAdvance () 
{
 // Without cut rows the full height applies; otherwise the cut height gets one pixel per gap
 // between the kept rows, e.g. rows of 10 px with cap 2 give 20 + 1 = 21.
 return m_height == m_heightLimited ? getHeightWithAdvance () : m_heightLimited + m_maxLines - 1;
} 

 public int getLineCount () {return m_lineCount;}
 
/**
 * colorRef is a position in m_colors as stored by lineAdd; -1 passes through as no colour.
 */
public int getColor (int colorRef) {return colorRef != -1 ? m_colors [colorRef] : -1;}
 
 public cFont getStartFont ()  {return m_style.getFont ();}
public cFont getFont (int fontRef) {return  m_styleSheet.getFont (fontRef);}
 
 public int getLineOffset (int row) {return  m_lineOffset [row]; }  

public int getLineOffsetTo (int row)
{
 // A row ends where the next begins, so its range includes separating spaces; the last row ends at
 // the text end. This relies on optimize trimming the array length to the line count.
 return row+1 < m_lineOffset.length ? m_lineOffset [row+1] : m_text != null ? m_text.length () : 0; 
} 

public int getLineMaxW () {return m_lineMaxW; }  

 public int getLineBaseline (int row) {return  m_lineBaseline [row]; }  
public int getLineW (int row) {return  m_lineW [row]; }  
 public int getLineH (int row) {return  m_lineH [row]; }  
 public int getLineAlign (int row) {return  m_lineFlags [row] & 3; }
  
 public cFont getLineFont (int row, cFont startFont)
{
 byte fontIndex = m_lineFont [row];
 
 // Rows in the parse's starting font take the font passed in, which lets render substitute the
 // disabled or focused variant.
 if (fontIndex != -1 && fontIndex == m_defaultFontIndex)
 {
  return startFont;
 }
  
 return getFont (fontIndex);
}  

public int getLineBkColor (int row)
{
 byte colorIndex = m_lineBkColor [row];
 
 return getColor (colorIndex);
}

/**
 * Trims every per-line array to m_lineCount and the colour table to m_colorCount, so array lengths
 * equal the counts afterwards.
 */
private void optimize () 
{ 
 m_lineOffset = U.ar_resize (m_lineOffset, m_lineCount);
 m_lineSize = U.ar_resize (m_lineSize, m_lineCount);

 m_lineBaseline = U.ar_resize (m_lineBaseline, m_lineCount);
 m_lineW = U.ar_resize (m_lineW, m_lineCount);
 m_lineH = U.ar_resize (m_lineH, m_lineCount);

 m_lineFlags = U.ar_resize  (m_lineFlags, m_lineCount);
 m_lineFont = U.ar_resize (m_lineFont, m_lineCount);
 m_lineBkColor = U.ar_resize (m_lineBkColor, m_lineCount);
  
 m_colors = U.ar_resize (m_colors, m_colorCount);
 
 return; 
}
 
private void lineAdd (cTextParserLine line)
{
 // Each glyph adds its width plus spacing dx, so the trailing dx is removed: three 5 px glyphs
 // with dx 1 give width 18 and a stored width of 17.
 int w = line.width - line.dx;
 
 int row = m_lineCount;
  
 m_lineOffset 	 = U.ar_add (line.offset, m_lineOffset, row, RESERVE_CAPACITY);
 m_lineSize 	 = U.ar_add (line.offsetTo - line.offset, m_lineSize, row, RESERVE_CAPACITY);

 m_lineBaseline = U.ar_add (line.baseline, m_lineBaseline, row, RESERVE_CAPACITY);
 m_lineW = U.ar_add (w, m_lineW, row, RESERVE_CAPACITY);
 m_lineH = U.ar_add (line.height, m_lineH, row, RESERVE_CAPACITY);
 
 m_lineFlags 	= U.ar_add (line.align & 3, m_lineFlags, m_lineCount, RESERVE_CAPACITY);
 m_lineFont 	= U.ar_add (line.fontIndex, m_lineFont, m_lineCount, RESERVE_CAPACITY);
 
 int colorRef; 
 // Each background colour index is stored once in m_colors; the row keeps its table position, or
 // -1 when it has no background.
 if (line.bkColorIndex != -1)
 {
  colorRef = U.ar_indexOf (line.bkColorIndex, m_colors, m_colorCount);
 
  if (colorRef == -1)
  { // new color, stored at the end of the table
   m_colors = U.ar_add (line.bkColorIndex, m_colors, m_colorCount, RESERVE_CAPACITY);
   colorRef = m_colorCount;
   m_colorCount++;
  }
 }
 else
 {
  colorRef = -1;
 }
 m_lineBkColor = U.ar_add (colorRef, m_lineBkColor, m_lineCount, RESERVE_CAPACITY);

 // Rows of zero visible width do not affect the maximum; the first row sets it outright.
 if (w > 0)
 {
  if (m_lineCount == 0)
  {
   m_lineMaxW = w;
  }
  else
  {
   m_lineMaxW = Math.max (m_lineMaxW, w);
  }
 } 
 
 m_height += line.height;
 m_lineCount++;
 
 // Rows beyond the cap still count in m_height but not in m_heightLimited.
 if (m_style == null || m_maxLines == 0 || m_lineCount <= m_maxLines)
 {
  m_heightLimited += line.height;
 }
}

/**
 * Runs the parse; on any Throwable it prints the trace and tries once more, letting a second
 * failure propagate.
 */
private void parse (cFileCache fileCache)
{ 
 try
 {
  _parse (fileCache);

  // Single-line text gets a sub-clip buffer so render confines drawing to the parsed box.
  if (m_maxLines == 1)
  {
   m_clip = true;
   m_subclip = new int [4];
  }
 }
 catch (Throwable e)
 {
  e.printStackTrace ();
  
  _parse (fileCache);
 }
}

private void _parse (cFileCache fileCache)
{
 // Unregisters content files from a previous parse before new ones are registered.
 release ();
 
 m_fileCache = fileCache;
  
 if (m_text != null && m_text.length () != 0)
 {
  cFont [] fonts = m_styleSheet.getFonts ();
 
  cFont font = null;  
  int fontIndex = -1;
 
  int align = 0;
 
  if (m_style != null)
  {
   align = m_style.getContentHAlign ();
   fontIndex = m_style.getFontIndexEx ();
  }
 
  if (fontIndex == -1)
  {
   fontIndex = m_styleSheet.getFontDefaultIndex ();
  }

  if (fontIndex != -1 && fonts != null)
  {
   font = fonts [fontIndex];
  }
 
  m_defaultFontIndex = fontIndex;

  String text = m_text;
 
  int offsetBase = 0;
  int len = text == null ? 0 : text.length ();
  
  /* parsing of contents */
  {
   cRichText richText = new cRichText (text);
   cFilesInfoEx fileInfo = richText.getFiles ();
  
   if (fileInfo != null)
   {
    // Characters before this offset in the original text are skipped; it is the length the
    // rich-text parse removed, e.g. 50 characters reduced to 42 start parsing at 8.
    offsetBase = text.length () - richText.getText ().length ();
    
    m_contentFileIds = fileInfo.m_id;
    m_contentFileObjIds = fileInfo.m_objId;
    
    m_contentW = fileInfo.m_width;
    m_contentH = fileInfo.m_height;
    
    /* register file links in message content */ 
    m_contentFileIndexes = new int [m_contentFileIds.length];

    for (int i=0; i<m_contentFileIds.length; i++)
    {
     short w = m_contentW [i];
     short h = m_contentH [i];
     // Flags are widened as unsigned, keeping values 0 to 255.
     int flags = ((int)fileInfo.m_flags [i]) & 0xff;
     // The returned cache index is kept so release can unregister it.
     m_contentFileIndexes [i] = m_fileCache.register (m_contentFileIds [i], fileInfo.m_version [i], w, h, flags);
    } 
   }
  }

  cTextParserLine line = new cTextParserLine (
   offsetBase, offsetBase, 
   align, 0, 0, 0, -1,
   fontIndex, font 
  );
  
  // lineBreak holds the line as it stood before the last space that ended a word; word holds the
  // current word's start state, its width being the line width when the word began.
  cTextParserLine lineBreak = new cTextParserLine (line); // breakPoint, when breaking line 
  cTextParserLine word = new cTextParserLine (line)		  ;
  
  int dx = 0, spaceW = 0;
  
  if (font != null)
  {
   dx = font.dx ();
   spaceW = font.spaceSize ();
  }
 
  /* for each word part */
  boolean newCombine = true;
  // Set while the characters of a word are being consumed; spaces, modifiers, newlines and content
  // files reset it.
  boolean wordNotStarted = false;
 
  while (line.offsetTo < len)
  {
   boolean employedFile = false;
   short fileW = 0;
   short fileH = 0;
   int fileBaseline = 0;
  
   /* special chars */
   char ch = text.charAt (line.offsetTo);
   {
    // Characters 0xe400 to 0xe8ff mark embedded content: 0xe402 uses the third entry's width and
    // height, and its baseline sits 2 px above its bottom.
    if (ch >= 0xe400 && ch <= 0xe8ff)
    { // embedded content file
     int contentIndex = ch - 0xe400;
    
     fileW = m_contentW [contentIndex];
     fileH = m_contentH [contentIndex];
     employedFile = true;
     newCombine = true;
     wordNotStarted = false;
     fileBaseline = fileH-2;
    }
    else if (ch >= 0xe001 && ch <= 0xe8ff) 
    { // modifiers
     if (ch >= 0xe001 && ch <= 0xe0ff) // select font
     {
      // 0xe001 selects font 0 and 0xe003 font 2.
      fontIndex = ch - 0xe000 - 1;
      font = fonts [fontIndex];
      dx = font.dx ();
      spaceW = font.spaceSize ();
     
      newCombine = true;
     }
     else if (ch >= 0xe100 && ch <= 0xe1ff) // bkcolor
     {
      line.bkColorIndex = (ch - 0xe100);
     
      // Value 255, from 0xe1ff, clears the background.
      if (line.bkColorIndex == 255)
      {
       line.bkColorIndex = -1;
      }
     }
     /* align modifier */ 
     else if (ch == 0xe301) // left
     {
      // Alignment changes apply from the next line start or wrapped word, where align is copied
      // in.
      align = 0; 
     }
     else if (ch == 0xe303) // right
     {
      align = 2;
     }
     else if (ch == 0xe302) // center
     {
      align = 1;
     }
    
     wordNotStarted = false;
    
     line.offsetTo++;
    
     continue;
    } 
   }
  
   if (ch == '\n')
   {
    if (line.height == 0)
    {
     // An empty line gets a quarter of the font height, e.g. a 16 px font gives 4 px.
     line.height = font.height () / 4;
    }
  
    lineAdd (line);
   
    line.offsetTo++;
    // The next line starts after the newline and inherits the current font and alignment;
    // resetting the break point stops earlier spaces from wrapping it.
    line.offset = line.offsetTo;
    line.width = 0;
    line.dx = 0;
    line.height = 0;
    line.baseline = 0;
    line.font = font;   
    line.align = align;
    line.fontIndex = fontIndex;
   
    lineBreak.set (line);
   
    wordNotStarted = false;
    newCombine = true;
  
    continue;
   }
  
   int charW = employedFile ? fileW : font.charWidth (ch, fonts);

   /* new word */
   if (ch == ' ')
   {
    if (wordNotStarted)
    {
     // A space that ends a word records a break point: the text up to the space, with the line's
     // width and merged height.
     lineBreak.offsetTo = line.offsetTo;   
     lineBreak.width = line.width;
     lineBreak.dx = line.dx;
    
     lineBreak.combineMetric (line.baseline, line.height);
    }

    line.width += spaceW + dx;
  
    line.dx = dx;
  
    line.offsetTo++;
  
    wordNotStarted = false;
  
    continue;
   }
  
   if (wordNotStarted == false)
   { // word's beginning
    // word.width keeps the line width at this point; it becomes the word's own width when
    // wrapping.
    word.set (line);
   
    word.font = font;
    word.align = align;
    word.fontIndex = fontIndex;
   
    word.offset = line.offsetTo;   
    word.height = 0; 
    word.baseline = 0;
   } 
  
   wordNotStarted = true;
  
   // The glyph overflows when the width without trailing spacing reaches the limit: width 95,
   // glyph 6, dx 1 and limit 100 give 100, which overflows.
   boolean wordEndOfLine = (line.width + charW - line.dx) >= m_parsedWidth;
   
   /* line break */
   if (lineBreak.width > 0)
   { // wrap' break point present
    if (wordEndOfLine)
    { // line is out, break here!
     // Commits the text before the last space and moves the current word to a new line; 95 px now
     // against 80 px at the word start leaves a 15 px word. The character is not consumed, so it
     // is measured again on the new line.
     lineAdd (lineBreak);
    
     word.offsetTo = line.offsetTo;
     word.width = line.width - word.width;
    
     line.set (word);   
     lineBreak.set (line);
    
     lineBreak.baseline = 0;
     lineBreak.height = 0;
     lineBreak.width = 0;
     lineBreak.dx = 0;
    
     newCombine = true;
    
     continue;
    }
    else
    {
     // Text metrics are merged once per font run; content files merge on each occurrence.
     if (charW > 0 && newCombine)
     {
      if (employedFile)
      {
       word.combineMetric (fileBaseline, fileH);  
      }  
      else
      { 
       word.combineMetric (font.baseline (), font.height ());
      }
     }
    }
   }
  
   //-- extra line case
   if (line.width > 0)
   {
    // Overflow reaches here only without a break point: the line so far is committed and the glyph
    // starts the next one. Clearing wordEndOfLine keeps the long-word case below from firing too.
    if (wordEndOfLine)
    {
     lineAdd (line);

     line.offset = line.offsetTo;
     line.width = 0;
     line.dx = 0;
     line.height = 0;
     line.baseline = 0;
     line.font = font;   
     line.align = align;
     line.fontIndex = fontIndex;
    
     lineBreak.set (line);
   
     newCombine = true;
     wordEndOfLine = false;
    }
   }
  
   /* word's char */
   line.offsetTo++;
   
   if (charW > 0)
   {
    line.width += charW + dx;
    line.dx = dx;
 
    if (newCombine)
    {
     if (employedFile)
     {
      line.combineMetric (fileBaseline, fileH);
     }  
     else
     {
      line.combineMetric (font.baseline (), font.height ());
     }
       
     // Content files keep newCombine set so each box enlarges the line; text merges only its first
     // glyph per font run.
     if (employedFile == false)
     {
      newCombine = false;
     }
    }
   }
  
   //__ long word case
   if (lineBreak.width == 0)
   {
    // The line was empty before this glyph, so a glyph wider than the limit is committed alone,
    // e.g. a 12 px glyph at a limit of 10.
    if (wordEndOfLine)
    { // wrap long word
     lineAdd (line);

     line.offset = line.offsetTo;
     line.width = 0;
     line.dx = 0;
     line.height = 0;
     line.baseline = 0;
     line.font = font;   
     line.align = align;
     line.fontIndex = fontIndex;
    
     lineBreak.set (line);
   
     newCombine = true;
    }
   }
  } // text+font loop
  
  // A trailing newline leaves an empty line, which is not added.
  if (line.width > 0)
  {
   lineAdd (line);
  }
 
  optimize ();
 }
}

@Override
public void release () 
{ 
 // With no registered files the early return leaves the text, style and arrays untouched.
 if (m_fileCache == null || m_contentFileIndexes == null)
 {
  return;
 }
  
 for (int i=0; i<m_contentFileIndexes.length; i++)
 {
  int fileRef = m_contentFileIndexes [i];
  m_fileCache.unregister (fileRef);
 }
 
 m_contentFileIndexes = null;
 m_fileCache = null;

 // A zero count makes optimize shrink every per-line array to empty.
 m_lineCount = 0;
 
 optimize ();
 
 m_styleSheet = null;
 m_style = null;
 m_text  = null;
 
 m_fileCache = null;
 m_contentFileIndexes = null;
}

@Override
public Object getThis () { return this;}

 /**
  * Rows are stacked with a 1 px gap; returns the top of the row above the one holding curLineY.
  * With 10 px rows at tops 0, 11 and 22, input 22 gives 11 and input 11 gives 0.
  */
 public int getPrevLineY (int curLineY)
{
 int lastLineY = 0;
 int yTo;
 
 for (int i=0; i<m_lineCount; i++)
 {
  yTo = lastLineY + m_lineH [i];
  
  if (lastLineY+ m_lineH [i] + 1 >= curLineY)
  {
   break;
  }
  
  lastLineY = yTo + 1; 
 }
 
 return lastLineY;
} 

/**
 * Returns the top of the first row starting after curLineY: with 10 px rows, 0 gives 11 and 11
 * gives 22; past the last row it returns the stacked height with gaps.
 */
public int getNextLineY (int curLineY)
{
 int yTo = 0;
 
 for (int i=0; i<m_lineCount; i++)
 {
  yTo += m_lineH [i]+1;
  
  if (yTo > curLineY)
  {
   break;
  }
 }

 return yTo;
}

 
 public short [] getContentFileObjIds () {return  m_contentFileObjIds;}
 
/* funcs */
  
 public void render (
  IGraphics graphics, 
  int left, int top, int nominalW, int nominalH, //__ nominal area 
  int baseLeft, int baseTop, //__ base start coord (px base) 
  int offsetLeftPx, int offsetTopPx, //__ offset (px base)
  boolean drawOnlyMaxContent, boolean ignoreMaxContentLimit,  
  cStyle style, 
  int baseX, int baseY, //__ base coord (style offset base) 
  boolean enabled, boolean focused, //__ state
  int optMaxLines
 )
{
 // Draws rows top-down from baseTop, one pixel apart, skipping rows outside top to top + nominalH,
 // at most m_maxLines rows when a cap is set.
 cStyleSheet styleSheet = style.getStyleSheet ();

 int lineCount = getLineCount ();
 
 lineCount = m_maxLines > 0 ? Math.min (m_maxLines, lineCount) : lineCount;
 
 //+ fonts and colors
 cFont [] fonts = styleSheet.getFonts ();
 int [] colors = styleSheet.getColors ();

 //+ content 
 String text = getText ();
 int [] m_contentFileIndexes = getContentFileIndexes ();

 short [] m_contentFileObjIds = getContentFileObjIds ();

 //+ evaluate new offset/start position
 if (baseX != 0 || baseY != 0)
 {
  // Style offsets shift both the drawing start and the visible top used by the tests below.
  baseLeft += baseX;
  baseTop += baseY;
  int shiftedLeft = left + baseX;
  top += baseY;
 }
 
 cFont font = style.getFont ();
 
 // The state font replaces rows in the default font through getLineFont; disabled takes precedence
 // over focused.
 if (enabled == false)
 {
  font = style.getFontDisabled ();
 }
 else if (focused)
 {
  font = style.getFontFocused ();
 }
 
 int limitY = top + nominalH; 
 
 int startX = baseLeft + offsetLeftPx;

 cRenderTextEnv rte = new cRenderTextEnv ();

 if (rte.string != null && rte.string.indexOf ("\u00d0\u00bf\u00d0\u00be\u00d0\u00b8\u00d0\u00bd\u00d1\u201a\u00d0\u00be\u00d0\u00b2") >= 0)
 {
 }

 graphics.restoreClip ();

try
{
 
 // For single-line text the current sub clip is saved into m_subclip and narrowed to the parsed
 // box; when nothing stays visible it returns, and finally restores the saved clip.
 if (m_subclip != null)
 {
  graphics.getSubClip (m_subclip);

  if (graphics.subClip (baseLeft, baseTop, m_parsedWidth, m_parsedHeight) == false)
  {
   return;
  }
 }
 
 // Only rows 0 and 1 are merged, spanning from the start of row 0 to the end of row 1 with their
 // summed width and the larger height and baseline.
 if (m_maxLines == 1 && getLineCount () > 1)
 { // the first two lines are drawn as a single one
  cFont lineFont = getLineFont (0, font);

  int lineBaseline = Math.max (getLineBaseline (0), getLineBaseline (1));
  int lineH = Math.max (getLineH (0), getLineH (1));

  if (baseTop < limitY && baseTop + lineH >= top)
  {
   rte.init (
    graphics, baseLeft, startX, text, 
    getLineOffset (0), getLineOffsetTo (1), 
    baseLeft, baseTop + lineBaseline, getLineW (0) + getLineW (1), 
    fonts, colors, 
    m_contentFileIndexes, m_contentFileObjIds, m_fileCache,
    drawOnlyMaxContent, ignoreMaxContentLimit,
    optMaxLines  
   );
   
   cFont.drawStringEx (rte, getLineAlign (0), lineFont);
  }
  
  return;
 }


 for (int i=0; i<lineCount; i++)
 {
  cFont lineFont = getLineFont (i, font);

  int lineBaseline = getLineBaseline (i);
  int lineH = getLineH (i);

  // Rows go top-down, so the first one starting at or below limitY ends the loop.
  if (baseTop >= limitY)
  {
   break;
  }
   
  // A row whose bottom reaches top is drawn.
  if (baseTop + lineH >= top)
  { // visible
   rte.init (
    graphics, baseLeft, startX, text, 
    getLineOffset (i), getLineOffsetTo (i), 
    baseLeft, baseTop + lineBaseline, getLineW (i), 
    fonts, colors, m_contentFileIndexes, m_contentFileObjIds, m_fileCache,
    drawOnlyMaxContent, ignoreMaxContentLimit,
    optMaxLines  
   );
   
   cFont.drawStringEx (rte, getLineAlign (i), lineFont);
  }

  // The advance keeps the same 1 px gap used by the height and line-Y helpers.
  baseTop += lineH + 1;
 }
}
finally
{
 if (m_subclip != null)
 {
  graphics.subClip (m_subclip);
 }
} 
}

public cStyleSheet getStyleSheet () {return m_styleSheet;}
 
public cFileCache getFileCache () {return m_fileCache;}
 
}
