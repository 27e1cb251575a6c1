/*
 * Builds a new cSprite from a content URL plus optional settings and returns it wrapped as a
 * script object. First it reads and normalizes all arguments and sets id, layer, visibility,
 * anchor and origin. Then it registers the content file with the context's file registry, records
 * the file in both the sprite's and the page's file info, and sets the sprite's data from the
 * named object's rectangle. An optional pos_url then adjusts dx and dy so the sprite is placed
 * against an object from another content file.
 */
package alroLia.common.script.cmds.elem;

import alroLia.common.objs.cPage;
import alroLia.common.objs.objs.IElem;
import alroLia.common.objs.objs.cSprite;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.objs.cobjSprite;
import alroLia.common.utils.IFileRegistry;
import alroLia.common.utils.U;
import alroLia.common.utils.cContentInfo;
import alroLia.common.utils.cDebugConsole;
import alroLia.common.utils.cFilesInfo;

public class elem_new_sprite extends cCmdSymplifyConst {
	@Override
	public String getName() {return "new_sprite";}
	@Override
	public String getDescription() {return "crete sprite from specified url";}
	
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs args=new cArgDefs();
			
		args.add(cArgDef.newArgString("url"));//content file and object name
		
		args.add(cArgDef.newArgIntOptional("cache"));//autoCache
		args.add(cArgDef.newArgIntOptional("visible"));//visibility
		
		args.add(cArgDef.newArgIntOptional("id"));//id	
		args.add(cArgDef.newArgIntOptional("layer"));//layer
		args.add(cArgDef.newArgIntOptional("anchor_id"));//anchor_id							
		args.add(cArgDef.newArgStringOptional("anchor"));//anchor	
		args.add(cArgDef.newArgStringOptional("origin"));//origin	
		args.add(cArgDef.newArgIntOptional("float"));//anchorFloat
		
		args.add(cArgDef.newArgIntOptional("pos_abs"));//posAbs
		args.add(cArgDef.newArgStringOptional("pos_url"));//position content and object name
		args.add(cArgDef.newArgStringOptional("pos_anchor"));//anchor_x,anchor_y
		
		args.add(cArgDef.newArgIntOptional("dx"));//dx
		args.add(cArgDef.newArgIntOptional("dy"));//dy
		
		args.setResultObj();
		return args;
	}//argdefs
	
	@Override
	public cVariant exec(cScriptContext con)throws Throwable {
		int argId=0;
		String cFile=getStringArg(con,argId++);
		// Any non-zero cache value becomes 1, and a value of 1 later selects flag 32 for the file
		// registry calls, otherwise 0.
		int cache=getIntArg(con,argId++,0);
		cache=(cache!=0)?1:0;
		String visibility=getStringArg(con,argId++,"1").toLowerCase().trim();
		// The visibility text is lowercased and trimmed, and its position in IElem.V becomes the
		// visibility value. Unmatched text calls con.error and leaves the value at -1.
		int visibilityInt=U.ar_indexOf(visibility,IElem.V);
		if(visibilityInt == -1) {visibilityInt=U.ar_indexOf(visibility,IElem.V);con.error("["+getName()+"] invalid @visible = '"+visibility+"'");}
		int id=getIntArg(con,argId++,0);
		int layer=getIntArg(con,argId++,0);
		int anchor_id=getIntArg(con,argId++,0);
		String anchor=getStringArg(con,argId++,"");
		String origin=getStringArg(con,argId++,"");
		int anchorFloat=getIntArg(con,argId++,0);
		// As with cache, any non-zero float value counts as 1.
		anchorFloat=(anchorFloat!=0)?1:0;
		boolean posAbs=getIntArg(con,argId++,0)!=0;
		String pos_url=getStringArg(con,argId++,null);
		String posAnchor=getStringArg(con,argId++,null);
		int dx=getIntArg(con,argId++,0);
		int dy=getIntArg(con,argId++,0);		
		
		// This check comes after every argument is read, so a script that is no longer running
		// returns NULL before any sprite is built.
		if(con != null && !con.isRunning()) return cVariant.NULL;
		
		IFileRegistry fileReg=con.getFileRegistry();
		
		cSprite spr=new cSprite();
		spr.setVisibility(visibilityInt);
		spr.setId(id);
		spr.setLayer(layer);
		spr.setAnchorId(anchor_id);
		spr.setAnchorX(U.toAnchorX(anchor));spr.setAnchorY(U.toAnchorY(anchor));
		spr.setOriginX(U.toAnchorX(origin));spr.setOriginY(U.toAnchorY(origin));
		
		spr.setAnchorFloat(anchorFloat!=0);
		// Content is loaded only for a non-empty url; an empty url produces a sprite with no file
		// data set.
		boolean loadCursorContent=(cFile!=null && cFile.length()>0);
		
		cPage page=con.getPage();
		String databaseUrl=page.getAppBaseUrl();
		String imageFolder=page.getContentSettings().m_imageFolder;
		// The file argument is resolved against the page's application base URL and its configured
		// image folder.
		String cURL=U.toUrl(databaseUrl,imageFolder,cFile);
		
		// A non-empty url cannot be loaded without a file registry, so NULL is returned instead of
		// a sprite without content.
		if(fileReg==null && loadCursorContent) return cVariant.NULL;
		
		// The combined URL is split into the object name inside the content and the file URL
		// itself.
		String cObject=U.extractObj(cURL);cURL=U.extractUrl(cURL);
		
		cDebugConsole debugConsole=con.getDebugConsole();
		
		cContentInfo posContent=null;
		
		if(fileReg!=null && loadCursorContent) {
			posContent=fileReg.register(cURL,debugConsole,null);
		}//if
		
		if(posContent!=null) {
			// Without an object name, animIndex is -1, and that value is passed on to setData and
			// the object-rectangle getters.
			int animIndex=(cObject!=null)?posContent.objIndex(cObject):-1;
			cFilesInfo dbFilesInfo;
			if(page!=null)dbFilesInfo=page.getFilesInfo();
			else dbFilesInfo=null;
			cFilesInfo cellFilesInfo=spr.getFilesInfo();
			
			// The content's referred ids are registered into the sprite's file info, then the
			// content itself is put there. The index returned by put is the one setData uses. The
			// same two steps are repeated for the page's file info when it exists.
			fileReg.use(cellFilesInfo,posContent.getReferedIds(),cache!=0?32:0,debugConsole,null);
			int index=cellFilesInfo.put(posContent.getId(),posContent.getVersion(),posContent.getWidth(),posContent.getHeight(),cache!=0?32:0);
			if(dbFilesInfo!=null) {
			  fileReg.use(dbFilesInfo,posContent.getReferedIds(),cache!=0?32:0,debugConsole,null);
			  dbFilesInfo.put(posContent.getId(),posContent.getVersion(),posContent.getWidth(),posContent.getHeight(),cache!=0?32:0);
			}//if

			// The sprite data holds the file index, the object index, and that object's X1, Y1,
			// width and height from the content.
			spr.setData(index,animIndex,posContent.getObjX1(animIndex),posContent.getObjY1(animIndex),posContent.getObjWidth(animIndex),posContent.getObjHeight(animIndex));
		}//if
		// pos_url names a content file and object whose geometry offsets dx and dy; a missing file
		// or object only logs an error, and dx and dy keep their argument values.
		if(fileReg!=null && pos_url!=null) {
			String posObject=U.extractObj(pos_url);
			posContent=fileReg.register(U.extractUrl(pos_url),debugConsole,null);
			if(posContent!=null) {
				int posObjId=posContent.objIndex(posObject);	
				if(posObjId >= 0) {
					if(posAnchor!=null) {
					  int anchorX=U.toAnchorX(posAnchor);
					  int anchorY=U.toAnchorY(posAnchor);				
					  // Each anchor component selects a right shift of the object's size. For
					  // example, if the shift for the chosen x anchor is 1, a 40-wide object adds
					  // 20 to dx.
					  dx += posContent.getObjWidth(posObjId)>>U.ANCHOR_SHIFT[anchorX];	
					  dy += posContent.getObjHeight(posObjId)>>U.ANCHOR_SHIFT[anchorY];
					}//if
					// Subtracting the object's X1 and Y1 measures the offset from that object's
					// own corner; for example, dx 20 with X1 5 gives 15.
					dx-=posContent.getObjX1(posObjId);dy-=posContent.getObjY1(posObjId);
				} else
				debugConsole.error("invalid objectId in pos_url :"+pos_url+" in elem with id "+id);
			} else debugConsole.error("invalid pos_url :"+pos_url+"  in elem with id "+id);
		}//if		
		// setPosAbs is called only when pos_abs is non-zero; otherwise the sprite keeps its
		// default.
		if(posAbs) {spr.setPosAbs(true);}
		spr.setDx(dx);
		spr.setDy(dy);
		
		return new cVariant(new cobjSprite(spr));
	}//exec
}//class
