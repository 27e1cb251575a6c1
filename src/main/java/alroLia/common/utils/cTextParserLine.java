/*
 * Mutable metrics for one span of text during parsing, used for the current line, the last break
 * point and the current word. offset and offsetTo bound the span, width includes the trailing
 * spacing dx, and combineMetric grows baseline and height to enclose a new glyph or content box.
 */
package alroLia.common.utils;

import alroLia.common.objs.font.cFont;

public class cTextParserLine
{
 int dx;
 int offset; 
 int offsetTo; 
 int align; 
 int width;
 int height;
 int baseline;

 int bkColorIndex;
 int fontIndex;
 cFont font;
 
 /**
  * dx is not copied and starts at 0.
  */
 public cTextParserLine (cTextParserLine template)
 {
  offset = template.offset;
  offsetTo = template.offsetTo;
  align = template.align;
  width = template.width;
  height = template.height;
  baseline = template.baseline;
  
  bkColorIndex = template.bkColorIndex;
  fontIndex = template.fontIndex;
  font = template.font;
 }
 
 public cTextParserLine (int offset, int offsetTo, int align, int width, int height, int baseline, int bkColorIndex, int fontIndex, cFont font)
 {
  this.offset = offset;
  this.offsetTo = offsetTo;
  this.align = align; 
  this.width = width;
  this.height = height;
  this.baseline = baseline;

  this.bkColorIndex = bkColorIndex;
  this.fontIndex = fontIndex;
  this.font = font;
 }

 /**
  * dx is left unchanged.
  */
 public void set (cTextParserLine r)
 {
  offset = r.offset;
  offsetTo = r.offsetTo;
  align = r.align;
  width = r.width;
  height = r.height;
  baseline = r.baseline;
  
  bkColorIndex = r.bkColorIndex;
  fontIndex = r.fontIndex;
  font = r.font;
 }

 public void set (int offset, int offsetTo, int align, int width, int height, int baseline, int bkColorIndex, int fontIndex, cFont font)
 {
  this.offset = offset;
  this.offsetTo = offsetTo;
  this.align = align; 
  this.width = width;
  this.height = height;
  this.baseline = baseline;

  this.bkColorIndex = bkColorIndex;
  this.fontIndex = fontIndex;
  this.font = font;
 }

 /**
  * Keeps the larger ascent and the larger descent: baseline 8 and height 10 merged with baseline
  * 12 and height 15 give baseline 12 and height 15.
  */
 public void combineMetric (int curBaseline, int curHeight)
 {
  /* combine height */
  int prev;
  int cur;
  
  prev = height - baseline;
  cur = curHeight - curBaseline;

  int preBaseline = 0;
  int postHeight = 0;

  if (baseline < curBaseline) 
  {// new part rises above the current baseline
   preBaseline = curBaseline - baseline;
  }
  

  if (prev < cur) 
  {// new part reaches below the current bottom
   postHeight =  cur - prev;
  }

      
  baseline += preBaseline;      
  height += preBaseline + postHeight;      
 }
   
}
