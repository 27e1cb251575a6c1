/*
 * Abstract base for script commands. It owns a command's argument list and describes the command
 * through its name, argument definitions, operator flags and result type. It gives subclasses
 * typed accessors that read arguments at run time. Subclasses supply getName and exec, while
 * bodies and else-bodies are optional hooks that default to none. load and save stream arguments,
 * body and else-body through cEngine in a fixed order. The argument getters share one pattern: a
 * missing argument yields the default or is reported through context.do_exception, and object
 * arguments are unwrapped from script objects to their underlying items.
 */
package alroLia.common.script.cmds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.cApp;
import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cItem;
import alroLia.common.objs.cPage;
import alroLia.common.objs.media.cPlayer;
import alroLia.common.objs.objs.IElem;
import alroLia.common.objs.objs.cObj;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.objs.IScriptObj;
import alroLia.common.utils.U;

/**
* Script Command class
*/
public abstract class cCmd  {

	/**
	 * short description of cmd
	 */
	public String getDescription(){ return "";}
	/**
	 * arguments definition, valid argument pos, types and names
	 */
	public cArgDefs getArgDefs(){ return ARGSDEF_EMPTY;}
	/**
	 * cmd arguments
	 */
	public final cVariants getCmdArgs(){ return m_cmdArgs; }
	
	/**
	 * Reads arguments, then body, then else-body, and save writes the same three in the same
	 * order, so the two methods must change together. Commands that keep the default setBody and
	 * setElseBody still consume both entries from the stream.
	 */
	public void load(DataInputStream ds,cEngine engine,int version) throws IOException {
		m_cmdArgs.load(ds, engine, version);
		setBody(engine.cmd_load(ds, version));
		setElseBody(engine.cmd_load(ds, version));
	}
	
	/**
	 * With the default getBody and getElseBody, null is passed to cmd_save for both slots.
	 */
	public void save(DataOutputStream ds,cEngine engine) throws IOException {
		m_cmdArgs.save(ds, engine);
		engine.cmd_save(ds, getBody());
		engine.cmd_save(ds, getElseBody());
	}
	
	public boolean isReserved(){ return false;}
	public String  getNameOld(){ return null;}
	public abstract String  getName();
	/**
	 * Assignment operators report non-constant arguments by default, and every other command
	 * reports constant ones unless it overrides this.
	 */
	public boolean isConstArguments(){ return !isAssignOp(); }
	
	public boolean isUnaryLeftOp(){  return false; }
	public boolean isUnaryRightOp(){ return false; }
	public boolean isBinaryOp(){ 	 return false; }
	public boolean isAssignOp(){ 	 return false; }
	public boolean isLeftOp(){  	 return isUnaryLeftOp(); }
	/**
	 * Binary and assignment operators count as right operators along with unary-right ones, and
	 * isOp is true for any of them.
	 */
	public boolean isRightOp(){   	 return isUnaryRightOp() || isBinaryOp() || isAssignOp(); }
	public boolean isOp(){ 	   return isLeftOp() || isRightOp(); }
	// result types are the cVariant.F_TYPE_ codes, 0 (F_TYPE_VARIANT) meaning any
	public int getResultType(){ return cVariant.F_TYPE_VARIANT; } 
	public boolean isResultAny(){ return getResultType()==cVariant.F_TYPE_VARIANT; } 
	public boolean isResultInt(){ return getResultType()==cVariant.F_TYPE_INT; } 
	public boolean isResultLong(){ return getResultType()==cVariant.F_TYPE_LONG; }
	public boolean isResultReal(){ return getResultType()==cVariant.F_TYPE_REAL; }
	/**
	 * Numeric means int, long or real only, so a command whose result is F_TYPE_VARIANT is not
	 * numeric here, unlike the OrAny checks below.
	 */
	public boolean isResultNumeric(){ return isResultInt() || isResultLong() || isResultReal(); }
	public boolean isResultText(){ return getResultType()==cVariant.F_TYPE_STRING; } 
	public boolean isResultVar(){ return getResultType()==cVariant.F_TYPE_VAR; } 
	public boolean isResultObj(){ return getResultType()==cVariant.F_TYPE_OBJ; } 
	public boolean isResultCmd(){ return getResultType()==cVariant.F_TYPE_CMD; }
	
	/**
	 * Each OrAny check also accepts F_TYPE_VARIANT, so a command typed as any passes all six of
	 * them.
	 */
	public boolean isResultIntOrAny(){ return getResultType()==cVariant.F_TYPE_INT || isResultAny(); }
	public boolean isResultLongOrAny(){ return getResultType()==cVariant.F_TYPE_LONG || isResultAny(); }
	public boolean isResultTextOrAny(){ return getResultType()==cVariant.F_TYPE_STRING || isResultAny(); }
	public boolean isResultVarOrAny(){ return getResultType()==cVariant.F_TYPE_VAR || isResultAny(); }
	public boolean isResultObjOrAny(){ return getResultType()==cVariant.F_TYPE_OBJ || isResultAny(); }
	public boolean isResultCmdOrAny(){ return getResultType()==cVariant.F_TYPE_CMD || isResultAny(); }

	public String getOpSign(){ return null; }//sign of operation

	/**
	 * Body support defaults to off and the default accessors store nothing, so a subclass that
	 * supports a body has to override both getBody and setBody.
	 */
	public boolean  supportBody(){ return false;	}
	public cCmd getBody(){ return null; }
	public void setBody(cCmd cmd){}
	
	public boolean supportElseBody(){ return false;	}
	public cCmd getElseBody(){ return null; }
	public void setElseBody(cCmd cmd){}

	public String findArgsError(){
		cArgDefs argDefs = getArgDefs();
		// Commands with an unlimited argument count skip the count check and report no error.
		if(!argDefs.isUnlimArgCount()){
			int maxArgCount = argDefs.count();
			int minArgCount = maxArgCount;
			// Trailing optional definitions lower the minimum: with four definitions of which the
			// last two are optional, minArgCount goes 4, 3, 2 and stops at the first required one.
			while(minArgCount>0 && argDefs.get(minArgCount-1).isOptional() )
				minArgCount--;
			int count = argDefs.count();
			if((count<minArgCount) || (count>maxArgCount))
				return "wrong argument count for command : " + getName();
		}
		return null;//return none error
	}
	public abstract cVariant exec(cScriptContext context) throws Throwable;
	
	
	public String opcode(cScriptContext context){ 
		String res="";
		try{
			// The finally pairs unlockErrors with lockErrors even when building the text throws;
			// in that case the exception propagates and res is not returned.
			context.lockErrors();
			res = getName() + getCmdArgs().opcode(context); 
		}finally{
			context.unlockErrors();
		}
	 return res;
	} 
	/**
	 * return new cmd-instance of this class
	 */
	public cCmd createNewInstance(){
		cCmd res = null;
		try{
			// Reflective creation needs an accessible no-argument constructor, and any failure is
			// swallowed so that null is returned, which callers have to check for.
			res = (cCmd)getClass().newInstance();
		}catch(Throwable e){} 
	 return res;
	} 

	public String def_opcode(){ 
	 // Joins name, argument-definition opcode and description with single spaces, so with the
	 // default empty description the text ends in a space.
	 return getName() + " " + getArgDefs().opcode() + " " + getDescription(); 
	} 
	//---------------------------------------------------------------------------------------------------------------
	// for optimization methods
	//---------------------------------------------------------------------------------------------------------------
	/**
	 * for optimization
	 * return true if this instance can be simplified at compilation time
	 */
	public boolean canSimplify(){ return false; }
	
	
	/**
	 * Walks from the last argument down and stops at the first non-constant one, and an empty
	 * argument list counts as constant.
	 */
	public boolean isCmdArgsConst(){
	  cVariants args = getCmdArgs(); 
	  for(int i=args.count()-1;i>=0;i--)
		  if(!args.get(i).isConst())
			  return false;
	  return true;
	} 
	/**
	 * for optimization
	 * if canSimplify returns true, returns the simplified value of this cmd
	 */
	public cVariant simplify(cScriptContext context) throws Throwable{ return exec(context); } 
	//---------------------------------------------------------------------------------------------------------------
	// methods for arguments
	//---------------------------------------------------------------------------------------------------------------
	
	private void throwArgError(cScriptContext context,int argId,String errorMsg) throws Throwable {
		// Argument ids are zero-based but shown one-based: argId 0 with message "undefined
		// int-type" yields "undefined int-type argument(1) @", then the definition id, then " for
		// call of " and the command name.
		String eshow = "@" + getArgDefs().get(argId).getId();
		context.do_exception(errorMsg + " argument(" + ((argId)+1) + ") " + eshow + " for call of " + getName());
	}	
	
	
	//int-type
	public int getIntArg(cScriptContext context,int argId) throws Throwable {
		return getIntArg(context, argId, false, 0);
	}
	public int getIntArg(cScriptContext context,int argId,int def) throws Throwable {
		return getIntArg(context, argId, true, def);
	}
	/**
	 * An index outside the argument list returns def when opt is set and is reported otherwise. A
	 * present argument is evaluated with getInt, and any throwable from that evaluation is caught
	 * and reported through throwArgError instead.
	 */
	private int getIntArg(cScriptContext context,int argId,boolean opt,int def) throws Throwable {
		int res = def;
		if(!U.isValidIndex(argId, getCmdArgs().count()) ){
			if(!opt)
				throwArgError(context, argId,"undefined int-type");
		}else
			try{
				res = getCmdArgs().get(argId).getInt(context);
			}catch(Throwable e){
				throwArgError(context, argId,"error evaluating int-type");
			}
	 return res;
	}
	//long-type
	public long getLongArg(cScriptContext context,int argId) throws Throwable {
		return getLongArg(context, argId, false, 0);
	}
	public long getLongArg(cScriptContext context,int argId,long def) throws Throwable {
		return getLongArg(context, argId, true, def);
	}
	private long getLongArg(cScriptContext context,int argId,boolean opt,long def) throws Throwable {
		long res = def;
		if(!U.isValidIndex(argId, getCmdArgs().count()) ){
			if(!opt)
				throwArgError(context, argId,"undefined long-type");
		}else
			try{
				res = getCmdArgs().get(argId).getLong(context);
			}catch(Throwable e){
				throwArgError(context, argId,"error evaluating long-type");
			}
	 return res;
	} 
	//text-type
	public String getStringArg(cScriptContext context,int argId) throws Throwable {
		return getStringArg(context, argId, false, null);
	}
	public String getStringArg(cScriptContext context,int argId,String def) throws Throwable {
		return getStringArg(context, argId, true, def);
	}
	/**
	 * Same rules as the int version; the mandatory overload passes null as the default.
	 */
	private String getStringArg(cScriptContext context,int argId,boolean opt,String def) throws Throwable {
		String res = def;
		if(!U.isValidIndex(argId, getCmdArgs().count()) ){
			if(!opt)
				throwArgError(context, argId,"undefined string-type");
		}else
			try{
				res = getCmdArgs().get(argId).getString(context);
			}catch(Throwable e){
				throwArgError(context, argId,"error evaluating string-type");
			}
	 return res;
	}
	//variant-type
	public cVariant getVariantArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		// Unlike the other getters, the argument is returned as stored, without evaluation or
		// unref. A null entry becomes cVariant.NULL, which is reported unless isPtrCanBeNull is
		// set.
		cVariant res = cVariant.NULL;
		if(!U.isValidIndex(argId, getCmdArgs().count()) ){
			if(!opt)
				throwArgError(context, argId,"undefined variant-type");
		}else
			try{
				res = getCmdArgs().get(argId); 
				if(res==null)
					res = cVariant.NULL;
				if(res.isNull() && !isPtrCanBeNull)
					throwArgError(context, argId,"unsuported null variant-type");
			}catch(Throwable e){
				throwArgError(context, argId,"error evaluating variant-type");
			}
	 return res;
	}
	
	/**
	 * Unwraps an object argument in stages: unref the variant, require an object, take its script
	 * object, then the underlying item from getItem. TN holds the accepted type names, and the
	 * script object's getType must occur within it, so "sprite,label,progress" accepts "label".
	 */
	private Object _getArg(String TN,cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		Object res = null;
		if(!U.isValidIndex(argId, getCmdArgs().count())){
			if(!opt)
				throwArgError(context, argId,"undefined " + TN + "-type");
		}else
			try{
				cVariant v = getCmdArgs().get(argId).unref(context); 
				// For an optional argument a non-object value is not reported and the result stays
				// null.
				if(!v.isObj()){
					if(!opt)
						throwArgError(context, argId,"not " + TN + "-type");
				}
				else
				{
					IScriptObj obj = v.getObj(context); 
					if(obj==null){
						if(!isPtrCanBeNull)
							throwArgError(context, argId,"Null or not " + TN + "-type");
					}else{
						Object ptr = obj.getItem(context);
						// When null items are allowed the else branch still runs, so res receives
						// the null item after the type check.
						if(ptr==null && !isPtrCanBeNull)
							throwArgError(context, argId,"Unsuported null " + TN + "-type");
						else{
							String otn = obj.getType(context);
							// The type check runs only for mandatory arguments, so an optional
							// argument of another type passes through here and is turned into null
							// by the caller's failed cast.
							if(!opt && TN.indexOf(otn)==-1)
								throwArgError(context, argId,"Not " + TN + "-type");
							else
								res = ptr;
						}
					}
				}
			}catch(Throwable e){
				throwArgError(context, argId,"error evaluating " + TN + "-type");
			}
	 return res;
	}
	
	//form-type
	public cForm getFormArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		cForm  res=null;
		try{
			// A wrong item class becomes null through the caught ClassCastException, and the form,
			// container, item, obj, elem, page, app, array and player getters all follow this
			// shape.
			res = (cForm)_getArg("form", context, argId, opt, isPtrCanBeNull);
		}catch(ClassCastException e){}
		return res;
	}
	//container-type
	public cContainer getContainerArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		cContainer  res=null;
		try{
			res = (cContainer)_getArg("container", context, argId, opt, isPtrCanBeNull);
		}catch(ClassCastException e){}
		return res;
	}
	//item-type
	public cItem getItemArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		cItem  res=null;
		try{
			res = (cItem)_getArg("item", context, argId, opt, isPtrCanBeNull);
		}catch(ClassCastException e){}
		return res;
	}

	//Oбъект вообще (сцены, формы, контейнеры, ...)
	public cObj getObjArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		cObj  res=null;
		String TN = "obj";
		try{
			res = (cObj)_getArg(TN, context, argId, opt, isPtrCanBeNull);
		}catch(ClassCastException e){}
		return res;
	} 
	//Элементы: спрайты, метки, прогрессы, ...
	public IElem getElemArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		IElem  res=null;
		try{
			// Passes the comma-separated ELEM_TYPES list as TN, so any of its three type names
			// passes the mandatory type check.
			res = (IElem)_getArg(ELEM_TYPES, context, argId, opt, isPtrCanBeNull);
		}catch(ClassCastException e){}
		return res;
	} 
	//page-type
	public cPage getPageArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		cPage  res=null;
		try{
			res = (cPage)_getArg("page", context, argId, opt, isPtrCanBeNull);
		}catch(ClassCastException e){}
		return res;
	} 
	//app-type
	public cApp getAppArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		cApp  res=null;
		try{
			res = (cApp)_getArg("app", context, argId, opt, isPtrCanBeNull);
		}catch(ClassCastException e){}
		return res;
	} 
	//array-type
	public cVariants getArrayArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		cVariants  res=null;
		try{
			// Like the other getters, only a wrong class becomes null; argument errors from
			// do_exception are passed on.
			res = (cVariants)_getArg("array", context, argId, opt, isPtrCanBeNull);
		}catch(ClassCastException e){}
		return res;
	} 	
	//player-type
	public cPlayer getPlayerArg(cScriptContext context,int argId,boolean opt,boolean isPtrCanBeNull) throws Throwable {
		cPlayer  res=null;
		try{
			res = (cPlayer)_getArg("player", context, argId, opt, isPtrCanBeNull);
		}catch(ClassCastException e){}
		return res;
	} 
	
	
	/**
	 * object types accepted as elements
	 */
	private static final String ELEM_TYPES="sprite,label,progress";    
	/**
	 * Each command starts with its own empty argument list, which load then fills from the stream.
	 */
	protected cCmd(){
		m_cmdArgs  	= new cVariants();
	}
	protected final cVariants m_cmdArgs;
	
	/**
	 * Shared by every command that keeps the default getArgDefs, so they all see the same single
	 * instance.
	 */
	private static cArgDefs ARGSDEF_EMPTY = new cArgDefs();

	public static final int PNODE_CONDITION = 0;
	public static final int PNODE_IF_BODY = 1;
	public static final int PNODE_ELSE_BODY = 2;
	public static final int PNODE_CUSTOM = 3;
}
