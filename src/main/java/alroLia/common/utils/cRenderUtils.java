/*
 * Draws nine-part frames (four corners, four edges and a centre tile) from renderables looked up
 * in a cFileCache, and tiles one image over a rectangle. renderBorderEx and the fc-based
 * renderTile overloads resolve indices through Fn.getRenderable and pass down to renderBorderEx2
 * or to the IRenderable renderTile, which holds the actual tiling loop. renderBorderEx2 hands the
 * centre that its borders leave over to that loop. The BGOBJ constants number the nine frames of
 * one renderable in reading order, and calcBgTileMinWidth reads them.
 */
package alroLia.common.utils;

import client.IGraphics;

import alroLia.common.objs.renderable.IRenderable;

public class cRenderUtils
{
	public static final int BGOBJ_LT=0;
	public static final int BGOBJ_T=1;
	public static final int BGOBJ_RT=2;
	public static final int BGOBJ_L=3;
	public static final int BGOBJ_TILE=4;
	public static final int BGOBJ_R=5;
	public static final int BGOBJ_LB=6;
	public static final int BGOBJ_B=7;
	public static final int BGOBJ_RB=8;

	/**
	 * Returns the widest left frame plus the widest right frame of one renderable, or 0 when the
	 * lookup yields null; negative widths count as 0.
	 */
	public static int calcBgTileMinWidth(cFileCache fc,int bgobj_ref)
	{
		int borders_min_width=0;

		IRenderable r=Fn.getRenderable(fc,bgobj_ref,null);
		if (r!=null)
		{
			int lw=Math.max(0,r.getWidth(BGOBJ_LT));
			lw=Math.max(lw,r.getWidth(BGOBJ_L));
			lw=Math.max(lw,r.getWidth(BGOBJ_LB));

			// The right width is taken from the right parts alone, independent of the left
			// width; with left 4 and right 6 it gives 6+4=10.
			int rw=Math.max(0,r.getWidth(BGOBJ_RT));
			rw=Math.max(rw,r.getWidth(BGOBJ_R));
			rw=Math.max(rw,r.getWidth(BGOBJ_RB));

			borders_min_width=rw+lw;
		}

		return borders_min_width;
	}

	/**
	 * Corners are drawn before edges so each edge only spans the gap the corners left; each drawn
	 * part moves one inner limit inward, and the tile fills what remains, with its grid starting
	 * at the inner top-left minus tileL and tileT.
	 */
	public static void renderBorderEx2(IGraphics g,int L,int T,int W,int H,int tileL,int tileT,int tileW,int tileH,cFileCache fc,int tile_idx,int tile_frm_idx,int lt_idx,int lt_frm_idx,int t_idx,int t_frm_idx,int rt_idx,int rt_frm_idx,int l_idx,int l_frm_idx,int r_idx,int r_frm_idx,int lb_idx,int lb_frm_idx,int b_idx,int b_frm_idx,int rb_idx,int rb_frm_idx,boolean use_subclip)
	{
		// limits of the inner area, each one narrowed by a single border part
		int b=T+H;
		int r=L+W;

		// r2 and t follow the top-right corner, rb and b2 the bottom-right, l2 and bi the
		// bottom-left, lt2 and t2 the top-left; b, r, L and T later follow the edges.
		int r2=L+W;
		int rb=L+W;
		int bi=T+H;
		int b2=T+H;

		int lt2=L;
		int t2=T;
		int l2=L;
		int t=T;

		if (!use_subclip || g.subClip(L,T,W,H))
		{
			// r_ref and renderable_ref let a part reuse the renderable fetched for the previous
			// part when both use the same index.
			IRenderable r_ref=null;
			int renderable_ref=-1;
			// Clearing the sign bit gives a non-negative millisecond counter shared by every
			// render call of this pass.
			int time=0x7FFFFFFF&((int)System.currentTimeMillis());

			// corners first, then the edges between them:
			if (rb_idx!=-1)
			{
				if (rb_idx!=renderable_ref) r_ref=null;
				if (r_ref==null)
				{
					r_ref=Fn.getRenderable(fc,rb_idx,null);
				}
				// A part is drawn only when hasObjs() is false or a concrete frame index is given;
				// the same test guards every part below.
				if (r_ref!=null && (!r_ref.hasObjs()||rb_frm_idx!=-1))
				{
					int rb_w=r_ref.getWidth(rb_frm_idx);
					int rb_h=r_ref.getHeight(rb_frm_idx);
					// With L=10, T=20, W=100, H=50 and an 8x6 corner it draws at (102,64) and sets
					// b2=64 and rb=102, so the right edge stops above it and the bottom edge stops
					// left of it.
					if (rb_w>0 && rb_h>0) { r_ref.render(g,rb_frm_idx,time,L+W-rb_w,T+H-rb_h); b2-=rb_h; rb-=rb_w; }
					renderable_ref=rb_idx;
				}
			}
			if (lb_idx!=-1)
			{
				if (renderable_ref!=lb_idx) r_ref=null;
				if (r_ref==null)
				{
					r_ref=Fn.getRenderable(fc,lb_idx,null);
				}
				if (r_ref!=null && (!r_ref.hasObjs()||lb_frm_idx!=-1))
				{
					int lb_w=r_ref.getWidth(lb_frm_idx);
					int lb_h=r_ref.getHeight(lb_frm_idx);
					if (lb_w>0 && lb_h>0)
					{
						// The sub-clip ends at rb, so this corner cannot paint over the
						// bottom-right one.
						if (g.subClip(L,T,rb-L,bi-T)) r_ref.render(g,lb_frm_idx,time,L,T+H-lb_h);
						l2=L+lb_w;
						bi-=lb_h;
					}
					renderable_ref=lb_idx;
				}
			}
			if (rt_idx!=-1)
			{
				if (renderable_ref!=rt_idx) r_ref=null;
				if (r_ref==null)
				{
					r_ref=Fn.getRenderable(fc,rt_idx,null);
				}
				if (r_ref!=null && (!r_ref.hasObjs()||rt_frm_idx!=-1))
				{
					int rt_w=r_ref.getWidth(rt_frm_idx);
					int rt_h=r_ref.getHeight(rt_frm_idx);
					if (rt_w>0 && rt_h>0)
					{
						// The b2 limit keeps this corner above the bottom-right corner.
						if (g.subClip(L,T,r2-L,b2-T)) r_ref.render(g,rt_frm_idx,time,L+W-rt_w,T);
						t=T+rt_h;
						r2-=rt_w;
					}
					renderable_ref=rt_idx;
				}
			}
			if (lt_idx!=-1)
			{
				if (renderable_ref!=lt_idx) r_ref=null;
				if (r_ref==null)
				{
					r_ref=Fn.getRenderable(fc,lt_idx,null);
				}
				if (r_ref!=null && (!r_ref.hasObjs()||lt_frm_idx!=-1))
				{
					int lt_w=r_ref.getWidth(lt_frm_idx);
					int lt_h=r_ref.getHeight(lt_frm_idx);
					if (lt_w>0 && lt_h>0)
					{
						// The r2 and bi limits keep this corner left of the top-right one and
						// above the bottom-left one.
						if (g.subClip(L,T,r2-L,bi-T)) r_ref.render(g,lt_frm_idx,time,L,T);
						t2=T+lt_h;
						lt2=L+lt_w;
					}
					renderable_ref=lt_idx;
				}
			}
			if (r_idx!=-1)
			{
				if (renderable_ref!=r_idx) r_ref=null;
				if (r_ref==null)
				{
					r_ref=Fn.getRenderable(fc,r_idx,null);
				}
				if (r_ref!=null && (!r_ref.hasObjs()||r_frm_idx!=-1))
				{
					int r_w=r_ref.getWidth(r_frm_idx);
					int r_h=r_ref.getHeight(r_frm_idx);
					if (r_w>0 && r_h>0 && g.subClip(L,t,r-L,b2-t))
					{
						int y=t;
						int r0=L+W-r_w;
						// The column repeats downward from below the top-right corner until it
						// reaches b2; a last piece running past b2 is cut by the sub-clip.
						while (y<b2) { r_ref.render(g,r_frm_idx,time,r0,y); y+=r_h; }
						r=r0;
					}
					renderable_ref=r_idx;
				}
			}
			if (l_idx!=-1)
			{
				if (renderable_ref!=l_idx) r_ref=null;
				if (r_ref==null)
				{
					r_ref=Fn.getRenderable(fc,l_idx,null);
				}
				if (r_ref!=null && (!r_ref.hasObjs()||l_frm_idx!=-1))
				{
					int l_w=r_ref.getWidth(l_frm_idx);
					int l_h=r_ref.getHeight(l_frm_idx);
					if (l_w>0 && l_h>0 && g.subClip(L,t2,r-L,bi-t2))
					{
						int y=t2;
						while (y<bi) { r_ref.render(g,l_frm_idx,time,L,y); y+=l_h; }
						// Moving L itself makes the later tile area start right of the left edge.
						L+=l_w;
					}
					renderable_ref=l_idx;
				}
			}
			if (b_idx!=-1)
			{
				if (renderable_ref!=b_idx) r_ref=null;
				if (r_ref==null)
				{
					r_ref=Fn.getRenderable(fc,b_idx,null);
				}
				if (r_ref!=null && (!r_ref.hasObjs()||b_frm_idx!=-1))
				{
					int bw=r_ref.getWidth(b_frm_idx);
					int bh=r_ref.getHeight(b_frm_idx);
					if (bw>0 && bh>0 && g.subClip(l2,T,rb-l2,b-T))
					{
						int b0=T+H-bh;
						int x=l2;
						// The row runs from past the bottom-left corner to the bottom-right
						// corner, and b then marks its top for the tile area.
						while (x<rb) { r_ref.render(g,b_frm_idx,time,x,b0); x+=bw; }
						b=b0;
					}
					renderable_ref=b_idx;
				}
			}
			if (t_idx!=-1)
			{
				if (renderable_ref!=t_idx) r_ref=null;
				if (r_ref==null)
				{
					r_ref=Fn.getRenderable(fc,t_idx,null);
				}
				if (r_ref!=null && (!r_ref.hasObjs()||t_frm_idx!=-1))
				{
					int tw=r_ref.getWidth(t_frm_idx);
					int th=r_ref.getHeight(t_frm_idx);
					if (tw>0 && th>0 && g.subClip(lt2,T,r2-lt2,b-T))
					{
						int x=lt2;
						while (x<r2) { r_ref.render(g,t_frm_idx,time,x,T); x+=tw; }
						// T moves down so the tile area starts under the top edge.
						T+=th;
					}
				}
			}
		}

		// repeating tile
		if (tile_idx!=-1)
		{
			// Each side takes the tightest of its limits: a 6-wide top-left corner and an 8-wide
			// left edge give l0=L+8. If the outer sub-clip failed, every limit still equals the
			// full rectangle.
			int l0=Math.max(L,Math.max(lt2,l2));
			int t0=Math.max(T,Math.max(t2,t));
			int r0=Math.min(r,Math.min(r2,rb));
			int b0=Math.min(b,Math.min(bi,b2));

			int tile_w=r0-l0;
			int tile_h=b0-t0;

			if (g.subClip(l0,t0,tile_w,tile_h))
			{
				// Through renderBorderEx tileL and tileT are 0, so the grid starts at the inner
				// corner and spans W by H, cut to the inner area by the preceding sub-clip.
				renderTile(g,l0,t0,tile_w,tile_h,l0-tileL,t0-tileT,tileW,tileH,fc,tile_idx,tile_frm_idx,use_subclip);
			}
		}
	}

	/**
	 * Same as renderBorderEx2 with the tile grid anchored at the inner area's top-left and sized W
	 * by H.
	 */
	public static void renderBorderEx(IGraphics g,int L,int T,int W,int H,cFileCache fc,int tile_idx,int tile_frm_idx,int lt_idx,int lt_frm_idx,int t_idx,int t_frm_idx,int rt_idx,int rt_frm_idx,int l_idx,int l_frm_idx,int r_idx,int r_frm_idx,int lb_idx,int lb_frm_idx,int b_idx,int b_frm_idx,int rb_idx,int rb_frm_idx,boolean use_subclip)
	{
		renderBorderEx2(g,L,T,W,H,0,0,W,H,fc,tile_idx,tile_frm_idx,lt_idx,lt_frm_idx,t_idx,t_frm_idx,rt_idx,rt_frm_idx,l_idx,l_frm_idx,r_idx,r_frm_idx,lb_idx,lb_frm_idx,b_idx,b_frm_idx,rb_idx,rb_frm_idx,use_subclip);
	}


	/**
	 * The clip rectangle doubles as the tile area.
	 */
	public static void renderTile(IGraphics g,int clip_L,int clip_T,int clip_W,int clip_H,cFileCache fc,int idx,int frm_idx,boolean use_subclip)
	{
		renderTile(g,clip_L,clip_T,clip_W,clip_H,clip_L,clip_T,clip_W,clip_H,fc,idx,frm_idx,use_subclip);
	}

	public static void renderTile(IGraphics g,int clip_L,int clip_T,int clip_W,int clip_H,int tileL,int tileT,int tileW,int tileH,cFileCache fc,int idx,int frm_idx,boolean use_subclip)
	{
		IRenderable r_ref=Fn.getRenderable(fc,idx,null);
		renderTile(g,clip_L,clip_T,clip_W,clip_H,tileL,tileT,tileW,tileH,r_ref,frm_idx,use_subclip);
	}

	public static void renderTile(IGraphics g,int clip_L,int clip_T,int clip_W,int clip_H,IRenderable r_ref,int frm_idx,boolean use_subclip)
	{
		renderTile(g,clip_L,clip_T,clip_W,clip_H,clip_L,clip_T,clip_W,clip_H,r_ref,frm_idx,use_subclip);
	}

	/**
	 * Tiles the frame from the tile area's top-left, shifted back by its X0 and Y0, stepping by
	 * its width and height until the right and bottom are passed; with tileW 100, a 32-wide frame
	 * and X0 0, columns fall at offsets 0, 32, 64 and 96.
	 */
	public static void renderTile(IGraphics g,int clip_L,int clip_T,int clip_W,int clip_H,int tileL,int tileT,int tileW,int tileH,IRenderable r_ref,int frm_idx,boolean use_subclip)
	{
		if (r_ref!=null && (!r_ref.hasObjs()||frm_idx!=-1))
		{
			// tiles cover the tileXXX area; the optional subclip is its intersection with the clip_XXX area
			int l0=Math.max(tileL,clip_L);
			int r0=Math.min(tileL+tileW,clip_L+clip_W);
			int t0=Math.max(tileT,clip_T);
			int b0=Math.min(tileT+tileH,clip_T+clip_H);

			// Without use_subclip nothing here limits drawing to the clip area, so tiles cover the
			// whole tile area.
			if (!use_subclip || g.subClip(l0,t0,r0-l0,b0-t0))
			{
				int time=0x7FFFFFFF&((int)System.currentTimeMillis());
				int bg_w=r_ref.getWidth(frm_idx);
				int bg_h=r_ref.getHeight(frm_idx);
				if (bg_w>0 && bg_h>0)
				{
					int img_x0=r_ref.getX0(frm_idx);
					int img_y0=r_ref.getY0(frm_idx);

					l0=tileL-img_x0;
					r0=tileL+tileW-img_x0;
					int y=tileT-img_y0;
					b0=tileT+tileH-img_y0;
					while (y<b0)
					{
						int x=l0;
						while (x<r0)
						{
							r_ref.render(g,frm_idx,time,x,y);
							x+=bg_w;
						}
						y+=bg_h;
					}
				}
			}
		}
	}
}
