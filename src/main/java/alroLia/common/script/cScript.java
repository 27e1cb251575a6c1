/*
 * Holds one script: an id, a byte of flags, an optional queue id and a serialized code blob, plus
 * a parsed form (argument definitions, local variables and a command list) that exists only while
 * the script is activated. addRef and delRef count users; the first addRef activates and decodes
 * m_data through loadData, and the last delRef deactivates, either at once or by handing the
 * script to its page. exec runs the command list between addRef and delRef. parseSourceCode turns
 * source text into commands by recursive descent: _parseCmds calls _parseExpression, which calls
 * _parseVariant, _parseCmdArgsAndBody, _parseBody and _parseArgs, with helpers that skip spaces,
 * comments, quotes and nested braces. Errors and a pretty-printed trace go to the debug console
 * from m_parseEnv, and parsing needs the script activated because name lookup reads the argument
 * definitions and local variables.
 */
package alroLia.common.script;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.cForm;
import alroLia.common.objs.cPage;
import alroLia.common.script.cmds._cmds;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.cmds.exec.exec_fn;
import alroLia.common.script.objs.cobjArg;
import alroLia.common.script.objs.cobjLocalVar;
import alroLia.common.script.vars.cvarArg;
import alroLia.common.script.vars.cvarGlobal;
import alroLia.common.script.vars.cvarLocal;
import alroLia.common.script.vars.cvarObjProp;
import alroLia.common.script.vars.cvarOwner;
import alroLia.common.script.vars.cvarResult;
import alroLia.common.script.vars.cvarSender;
import alroLia.common.utils.U;
import alroLia.common.utils.cDebugConsole;

/**
 * The flags byte keeps the visibility in its low two bits and option bits above them, and it is
 * the first field after the id in both save and load.
 */
public class cScript {
	
	// flags
	public static final int F_VISIBILITY_PUBLIC		= 0x00;
	/**
	 * Visibility levels are ordered numerically (public 0, protected 1, private 2) so that
	 * isVisible can compare them with >=.
	 */
	public static final int F_VISIBILITY_PROTECTED  = 0x01;
	public static final int F_VISIBILITY_PRIVATE	= 0x02;
	
	/**
	 * Option bits start at 0x04 so they never overlap MASK_VISIBILITY.
	 */
	private static final int F_THREAD				= 0x04;
	private static final int F_AUTO_RESULT_INT		= 0x08;
	private static final int F_QUE					= 0x10;
	private static final int F_SND_CLICK			= 0x20;
	private static final int F_INPUT_LOCK		    = 0x40;

	/**
	 * Evaluates to 0x03; F_VISIBILITY_PUBLIC adds no bits, so public is simply both bits cleared.
	 */
	public static final int MASK_VISIBILITY			= F_VISIBILITY_PUBLIC | F_VISIBILITY_PROTECTED | F_VISIBILITY_PRIVATE;
	
	private static final String ERR_CATEGORY = "syntaxt";
	
	/**
	 * Names rejected as command or operator names during parsing, even when the engine knows a
	 * command by that name.
	 */
	public static final String[] RESERVED_NAMES = new String[] { "else", "null" };

	// script params
	private String m_id;
	private int m_flags;
	/**
	 * Written by save and read by load only when F_AUTO_RESULT_INT is set; otherwise it stays at
	 * this default of 1.
	 */
	private int m_autoResultInt = 1;
	/**
	 * Serialized only when F_QUE is set; setQueId keeps the flag in step with whether an id is
	 * present.
	 */
	private String m_queId;
	/**
	 * Set to 1 by _reportError whenever a parse error is reported.
	 */
	private int m_error	= 0;

	// engine
	private cEngine m_engine;
	
	// session vars (not saving in project file)
	public IParseEnv m_parseEnv;
	
	// for access to activation/deactivation script 
	private int m_useCounter;
	/**
	 * Zero means no deferred deactivation is pending; deactivate stores the time when it first
	 * hands the script to a page, and activate resets it.
	 */
	private long m_deactivateTime;
	
	// code data1
	private cVariants m_localVars;
	/**
	 * Serialized argument definitions, local variables and commands as read by load; it is null
	 * for a script built by parsing, and then save serializes the live objects instead.
	 */
	private byte[] m_data;
	/**
	 * Format version given to load and passed to every loader in loadData.
	 */
	private int m_dataFormatVersion;
	
	// code data2 (only when activated)
	private cArgDefs m_argDefs;
	private _cmds m_cmds;
	/**
	 * Guards activate so that the containers are built and decoded only once per activation.
	 */
	private boolean m_activated;
	
	/**
	 * m_id stays null until load reads it; the local variables are created here so that
	 * getLocalVars works before the first activation.
	 */
	public cScript(cEngine engine) {
		m_engine = engine;		
		m_localVars = new cVariants();
	}

	/**
	 * Any id containing "click" or "back" gets the click-sound flag, so "btn_back" sets
	 * F_SND_CLICK while "btn_ok" does not.
	 */
	public cScript(cEngine engine, String sid) {
		m_engine = engine;
		m_id	 = sid;		
		m_localVars = new cVariants();
		if(sid.indexOf("click") != -1 
		|| sid.indexOf("back") != -1){
			setSndClick(true);
		}
	}
	
	public long getDeactivateTime(){
		return m_deactivateTime;
	}
	
	/**
	 * Only the transition from zero to one reference activates, so nested exec calls decode the
	 * data once.
	 */
	public synchronized void addRef(){
		if(m_useCounter == 0)
			activate();
		m_useCounter++;	
	}
	
	/**
	 * Calls must pair with addRef; when the count drops to zero the page is passed on so that
	 * deactivate can defer the release.
	 */
	public synchronized void delRef(cPage page){
		m_useCounter--;
		if(m_useCounter == 0){
			deactivate(page);
		}
	}
	
	public String getId(){ return m_id; }
	
	public cEngine getEngine(){ return m_engine; }
	
	/**
	 * Masks off the option bits, so a private script with the thread flag (0x06) still reports 2.
	 */
	public int getVisibility(){ return m_flags & MASK_VISIBILITY; }
	
	/**
	 * A caller sees the script when its own level is at least the script's, so a protected script
	 * (1) is visible to levels 1 and 2 but not to 0.
	 */
	public boolean isVisible(int visibility){ return visibility >= getVisibility(); }
	
	/**
	 * Clears both visibility bits before setting the new value, so the option bits survive a
	 * change of visibility.
	 */
	public void setVisibilityPublic(){ m_flags = m_flags & (~MASK_VISIBILITY) | F_VISIBILITY_PUBLIC; }
	
	public void setVisibilityProtected(){ m_flags = m_flags & (~MASK_VISIBILITY) | F_VISIBILITY_PROTECTED; }
	
	public void setVisibilityPrivate(){ m_flags = m_flags & (~MASK_VISIBILITY) | F_VISIBILITY_PRIVATE; }
	
	/**
	 * Throws unless activated, because m_cmds exists only between activate and deactivate.
	 */
	public _cmds getCmds(){ if(m_cmds == null) throw new RuntimeException("error : use not activated script"); return m_cmds; }
	
	public cArgDefs getArgDefs(){ if(m_argDefs == null) throw new RuntimeException("error : use not activated script"); return m_argDefs; }
	
	/**
	 * m_localVars is created in the constructors but set to null on deactivation, so this works
	 * before the first activation and throws after a release.
	 */
	public cVariants getLocalVars(){ if(m_localVars == null) throw new RuntimeException("error : use not activated script"); return m_localVars; };
	
	/**
	 * Clears the queue id and every flag, including visibility and the click sound set by the
	 * constructor, then releases at once because the page is null.
	 */
	public void reset(){
		m_queId = null;
		m_flags = 0;
		m_autoResultInt = 1;
		deactivate(null);
	}
	
	/**
	 * Builds fresh containers and fills them from m_data; any Throwable is printed and swallowed,
	 * which leaves the script marked activated with whatever had been loaded up to the failure.
	 */
	public void activate(){
		if(!m_activated){
			m_activated = true;
			m_deactivateTime = 0;
			m_argDefs = new cArgDefs();
			m_localVars = new cVariants();
			m_cmds = new _cmds();
			try{
				loadData();
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing while the script is inactive or has no serialized data, since dropping
	 * parsed-only commands would lose them with nothing for loadData to rebuild from. The first
	 * call with a page only stamps the time and queues the script on that page; a call without a
	 * page, or a later call once the time is set, drops the parsed objects.
	 */
	public void deactivate(cPage page){
		if(!m_activated || m_data == null){
			return;
		}
		if(page != null && m_deactivateTime == 0){
			m_deactivateTime = System.currentTimeMillis();
			page.queryDeactivateScript(this);
		}else{
			m_activated = false;
			m_argDefs = null;
			m_localVars = null;
			m_cmds = null;
		}
	}
	
	//--------------------------------------------------------------------------------
	// Load save
	//--------------------------------------------------------------------------------
	public boolean isEmpty(){
		// Reads m_cmds directly, so it needs an activated script; it is true when no commands were
		// loaded or parsed.
		return m_cmds.count() == 0;
	}
	
	/**
	 * Reads the fields in the order save writes them and keeps the command data as raw bytes,
	 * which are decoded only on activation. reset runs first so that flags and the queue id from
	 * an earlier load do not survive.
	 */
	public void load(DataInputStream stream, int version) throws IOException{
		reset();
		m_id = stream.readUTF();
		// Flags are stored as one unsigned byte, so only bits up to 0x80 round-trip through save
		// and load.
		m_flags = stream.readUnsignedByte();
		if(hasAutoResultIntFlag()){
			m_autoResultInt = stream.readInt();
		}
		if(hasQueFlag()){ m_queId = stream.readUTF(); }
		// An int length prefix followed by exactly that many bytes; readFully throws EOFException
		// if the stream is shorter.
		int dataSize = stream.readInt();
		m_dataFormatVersion = version;
		m_data = new byte[dataSize];
		stream.readFully(m_data);
	}
	
	/**
	 * The order (argument definitions, local variables, commands) must match what save writes into
	 * the blob.
	 */
	public void loadData() throws IOException{
		if(m_data != null){
			ByteArrayInputStream bais = new ByteArrayInputStream(m_data);
			DataInputStream stream2 = new DataInputStream(bais);
			m_argDefs.load(stream2, m_engine, m_dataFormatVersion);
			m_localVars.load(stream2, m_engine, m_dataFormatVersion);
			m_cmds.load(stream2, m_engine, m_dataFormatVersion);
		}
	}
	
	/**
	 * Mirrors load. When m_data is present its bytes are written unchanged, whatever the live
	 * objects hold; otherwise the live objects are serialized.
	 */
	public void save(DataOutputStream stream) throws IOException{
		stream.writeUTF(m_id);
		stream.writeByte(m_flags);
		if(hasAutoResultIntFlag()){
			stream.writeInt(m_autoResultInt);
		}
		if(hasQueFlag()){ stream.writeUTF(m_queId); }
		if(m_data != null){
			stream.writeInt(m_data.length);
			stream.write(m_data);
		}else{
			// The objects are serialized into a buffer first because the blob needs its length
			// written before its bytes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream stream2 = new DataOutputStream(baos);
			m_argDefs.save(stream2, m_engine);
			m_localVars.save(stream2, m_engine);
			m_cmds.save(stream2, m_engine);
			stream.writeInt(baos.size());
			stream.write(baos.toByteArray());
		}
	}
	
	//--------------------------------------------------------------------------------
	// Exec
	//--------------------------------------------------------------------------------
	public cVariant exec(cScriptContext context) throws Throwable{
		// addRef keeps the script activated for the whole run, and the finally block releases it
		// even when a command throws.
		addRef();
		try{
			context.init();
			traceCode("\n" + context.indent() + context.opcode() + "\n");
			getCmds().exec(context);
			return context.getResult().unref(context);
		}finally {
			delRef(context.getPage());
		}
	}
	
	//--------------------------------------------------------------------------------
	// Parse
	//--------------------------------------------------------------------------------
	
	static private final String SPACES = "                                                                           ";
	
	/**
	 * Builds the message plus the source text from codeOffset to the end of that line; for source
	 * "a\nfoo(1\nx" and offset 2 the snippet is "foo(1". With a parse environment it appends the
	 * script id, page, form, context and the full source.
	 */
	private void _reportError(String sourceCode, int codeOffset, String message){
		m_error = 1;
		int iEOL = sourceCode.indexOf('\n', codeOffset);
		String error = message + "\n " + 
			sourceCode.substring(codeOffset, iEOL == -1 ? sourceCode.length() : iEOL);
		if(m_parseEnv != null){
			error += "\n" + "script: " + m_parseEnv.getScriptId();
			cPage page = m_parseEnv.getPage();
			if(page != null){ error += "\n" + "page:" + page.getName(); }
			cForm form = m_parseEnv.getForm();
			if(form != null){ error += "\n" + "form:" + form.getId(); }
			String context = m_parseEnv.getContext();
			if(context != null && context.length() > 0){ error += "\n" + context; }
			error += "\n" + "source:\n" + sourceCode;
		}
		
		getDebugConsole().error(error);
		
		traceCode("\n---------------------------------------------------------------------------");
		traceCode("[ERROR] " + message);
		traceCode("---------------------------------------------------------------------------");
	}
	
	// return : -1=error, index after comment.
	private int __passComment(String code, int start, int end){
		if(code.charAt(start) != '/'){
			return start;
		} 
		// A '/' in the last position cannot open a comment, so it is returned as an ordinary
		// symbol.
		if(start + 1 >= end){
			return start;
		}
		char c = code.charAt(start + 1);
		if(c == '/'){ // one line comment
			// find end of line
			int iEOL = code.indexOf('\n', start + 1);
			// A line comment that runs to end or past it consumes everything up to end.
			if(iEOL == -1 || iEOL >= end){
				return end;
			}
			return iEOL + 1;
		}
		if(c == '*'){ // multiline comment
			int iEndComment = start + 1;
			while(true){
				iEndComment = code.indexOf('*', ++iEndComment);
				if(iEndComment == -1 || iEndComment + 1 >= end){
					// unclosed comment block
					_reportError(code, start, "not closed multiline comment block");
					return -1;
				}
				if(code.charAt(iEndComment + 1) == '/'){
					break;
				}
			}
			return iEndComment + 2;
		}
		return start;
	}
	
	// return : -1=error, index of close quote.
	private int __passQuotes(String code, int start, int end, char quat){
		if(code.charAt(start) == quat){ /// quate marks
			for(int i = start; ++i < end;){
				char c = code.charAt(i);
				if(c == '\\'){
					i++;
				}else if(c == quat){
					return i;
				}
			}
			// unclosed comment block (string)
			_reportError(code, start, "not closed qutes");
			return -1;
		}
		return start;
	}
	
	// return -1=error next index after spaces and not comments
	private int _passSpaces(String code, int codeOffset, int end){
		int i = codeOffset;
		while(i < end){
			char c = code.charAt(i);
			if(c == '/'){
				int n = __passComment(code, i, end);
				if(n == -1){
					return -1;
				}
				if(n != i){
					i = n;
					continue;
				}
			}
			if(c > ' '){
				return i;
			}
			i++;
		}
		return i;
	}
	
	// return index after name, end - means end
	private int _passName(String sourceCode, int codeOffset, int end){
		int i = codeOffset;
		while(i < end){
			char c = sourceCode.charAt(i);
			if(!isNameCharacter(c)){
				return i;
			}
			i++;
		}
		return end;
	}
	
	// return index of close brace, -1 - error
	private int _findCloseBrace(String sourceCode, int codeOffset, int end, char ssimb, char esimb){
		int i = codeOffset;
		int q1 = 1;
		while(i < end){
			char c = sourceCode.charAt(i);
			switch(c){
			case '"' :{
				int n = __passQuotes(sourceCode, i, end, '"');
				if(n == -1){
					return -1;
				}
				if(n != i){
					// i is left on the closing quote; the i++ below then steps past it.
					i = n;
				}
			}
			break;
			case '\'' :{
				int n = __passQuotes(sourceCode, i, end, '\'');
				if(n == -1){
					return -1;
				}
				if(n != i){
					i = n;
				}
			}
			break;
			default:{
				if(c == ssimb){ q1++; }
				else if(c == esimb){
					if(--q1 == 0){
						return i;
					}
				}
			}
			}
			i++;
		}
		_reportError(sourceCode, codeOffset, "did not found close argument brace not closed qutes");
		return -1;
	}
	
	/**
	 * ASCII only; digits cannot start a name, so they reach the number branches instead.
	 */
	private boolean isNameStartCharacter(char c){
		return ((c >= 'a' && c <= 'z') 
			 || (c >= 'A' && c <= 'Z') 
			 || (c == '_'));
	}

	private boolean isNameCharacter(char c){
		return ((c >= 'a' && c <= 'z') 
			 || (c >= 'A' && c <= 'Z') 
			 || (c >= '0' && c <= '9')
			 || (c == '_'));
	}
	
	/**
	 * Accepts unsigned decimal or "0x" followed by lowercase hex digits: "0x1f" gives 31, while
	 * "-5", "0X1F", "0xFF" and a bare "0x" throw, and "0x80000000" throws because Integer.parseInt
	 * overflows.
	 */
	public int parseInt(String number_) throws NumberFormatException{
		int i0 = 0, i1 = number_.length();
		if(i0 < i1){
			char first_char = number_.charAt(i0);
			switch(first_char){
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9':{
				String chars = "0123456789";
				int radix = 10;
				if(first_char == '0' && i0 + 1 < i1 && number_.charAt(i0 + 1) == 'x'){
					i0 += 2; // hex
					chars = "0123456789abcdef";
					radix = 16;
					if(i0 >= i1){ break; }
				}
				int i;
				for(i = i0; i < i1; i++){
					int index = chars.indexOf(number_.charAt(i));
					if(index == -1){
						break;
					}
				}
				// Any character outside the digit set rejects the whole string rather than parsing
				// a prefix.
				if(i < i1){
					break; // invalid symbol
				}
				try{
					return Integer.parseInt(number_.substring(i0, i), radix);
				}catch(NumberFormatException e){
					;
				}
			} break;
			}
		}
		throw new NumberFormatException("invalid int number format: " + number_);
	}

	/**
	 * Same rules as parseInt with long range, so "0x80000000" succeeds here as 2147483648.
	 */
	public long parseLong(String number_) throws NumberFormatException{
		int i0 = 0, i1 = number_.length();
		if(i0 < i1){
			char first_char = number_.charAt(i0);
			switch(first_char){
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9':{
				String chars = "0123456789";
				int radix = 10;
				if(first_char == '0' && i0 + 1 < i1 && number_.charAt(i0 + 1) == 'x'){
					i0 += 2; // hex
					chars = "0123456789abcdef";
					radix = 16;
					if(i0 >= i1){ break; }
				}
				int i;
				for(i = i0; i < i1; i++){
					int index = chars.indexOf(number_.charAt(i));
					if(index == -1){
						break;
					}
				}
				if(i < i1){
					break; // invalid symbol
				}
				try{ return Long.parseLong(number_.substring(i0, i), radix); }catch(NumberFormatException e){;}
			} break;
			}
		}
		throw new NumberFormatException("invalid long number format: " + number_);
	}
	

	
	// return : null means error
	private cParseResult _parseVariant(String code, int iBegin, int end, int indentCmds){
		int pos = _passSpaces(code, iBegin, end); // + skip comments
		if(pos == -1){
			return null;
		}
		
		boolean hasOpenSemibrace = false;
		// A leading '#' requests preprocessing through m_parseEnv; it affects only string literals
		// and is ignored for other operands.
		if(code.charAt(pos) == '#'){
			hasOpenSemibrace = true; pos++;
		}
		
		int r = -1;
		cVariant result = null;
		
		char c = code.charAt(pos);
		if(isNameStartCharacter(c)){
			// command name
			int nameEnd = _passName(code, pos, end);
			String commandName = code.substring(pos, nameEnd);
			cCmd cmd = m_engine.cmd_new_by_name(commandName);
			if(cmd == null){
				_reportError(code, pos, "unknown command name: " + commandName);
				return null;
			}
			if(cmd.isReserved() || U.ar_indexOf(commandName, RESERVED_NAMES) != -1){
				_reportError(code, pos, "invalid command name (reserved name): " + commandName);
				return null;
			}
			
			// A named command must be followed by "(" arguments ")" and possibly a body; r becomes
			// the index after all of it.
			r = _parseCmdArgsAndBody(code, nameEnd, end, cmd, indentCmds);
			if(r == -1){
				return null;
			}
			result = new cVariant(cmd);
		}else{ // not name
			switch(c){
			case '"' :{
				int iendStr = __passQuotes(code, pos, end, '"');
				if(iendStr == -1){
					return null;
				}
				// The value is the raw text between the quotes, so escape sequences keep their
				// backslashes.
				String sValue = code.substring(pos + 1, iendStr);
					if(hasOpenSemibrace && m_parseEnv != null) {
						sValue = m_parseEnv.preprocess(sValue);
					}
				traceCodePart("\"" + sValue + "\"");
				result = new cVariant(sValue);
				r = iendStr + 1;
			}break;
			case '\'' :{
				int iendStr = __passQuotes(code, pos, end, '\'');
				if(iendStr == -1){
					return null;
				}
				String sValue = code.substring(pos + 1, iendStr);
					if(hasOpenSemibrace && m_parseEnv != null) {
							sValue = m_parseEnv.preprocess(sValue);
					}
				traceCodePart("\"" + sValue + "\"");
				result = new cVariant(sValue);
				r = iendStr + 1;
			}break;
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9':{
				String chars = "0123456789";
				int numStart = pos;
				// Lowercase hex only: "0x1fL" yields number "1f", the 'L' sets is_long and the
				// value is 31L, while "0xFF" stops at 'F' with an empty digit string and fails as
				// an invalid postfix.
				if(c == '0' && pos + 1 < end && code.charAt(pos + 1) == 'x'){
					numStart += 2; chars = "0123456789abcdef";
					if(numStart >= end){
						_reportError(code, pos, "invalid hex number");
						return null;
					}
				}
				int i;
				for(i = numStart; i < end; i++){
					int index = chars.indexOf(code.charAt(i));
					if(index == -1){
						break;
					}
				}
				int numberEnd = i;
				String number = code.substring(numStart, numberEnd);
				boolean is_long = false;
				// A trailing 'L' marks a long and is consumed; any other name character right
				// after the digits is rejected, so "12abc" fails.
				if(i < end){
					char nci = code.charAt(i);
					if(nci == 'L'){
						is_long = true;
						numberEnd++;
					}else if(isNameCharacter(nci)){
						// error invalid char
						_reportError(code, pos, "invalid number postfix");
						return null;
					}
				}
				traceCodePart(code.substring(pos, numberEnd));
				try{
					if(is_long){
						// The radix is the size of the digit set, 10 or 16.
						result = new cVariant(Long.parseLong(number, chars.length()));
					}else{
						result = new cVariant(Integer.parseInt(number, chars.length()));
					}
				}catch(NumberFormatException e){
					// invalid number format
					_reportError(code, pos, "invalid number format");
					return null;
				}
				r = numberEnd;
			}break;
			case '(' :{
				// The inner expression is bounded by the matching ')', so it cannot read past the
				// parenthesis.
				traceCodePart("("); int iclose = _findCloseBrace(code, pos + 1, end, '(', ')');
				if(iclose == -1){
					return null;
				}
				cParseResult pr = _parseExpression(code, pos + 1, iclose, indentCmds);
				traceCodePart(")");
				if(pr == null){
					return null;
				}
				result = pr.asVariant();
				r = iclose + 1;
			}break;
			// Names resolve in this order: result, owner, sender, then script arguments, then
			// local variables, then a global of the same name. Object-valued arguments and locals
			// get the cobj wrappers, the rest the cvar wrappers. "@count" with no argument or
			// local named count becomes cvarGlobal("count").
			case '@' :{
				int i = pos + 1;
				c = code.charAt(i);
				if(!isNameStartCharacter(c)){
					_reportError(code, pos, "Invalid name first symbol '" + c + "'");
					return null;
				}
				i = _passName(code, i, end);
				r = i;
				String refName = code.substring(pos + 1, i);
				traceCodePart("@" + refName);
				{
					if(refName.equals("result")){
						result = new cVariant(new cvarResult());
					}else if(refName.equals("owner")){
						result = new cVariant(new cvarOwner());
					}else if(refName.equals("sender")){
						result = new cVariant(new cvarSender());
					}else{
						// find in arguments
						int iArg = argIndexOf(refName);
						if(iArg != -1){
							if(getArg(iArg).isObj()){
								result = new cVariant(new cobjArg(this, refName));
							}else{
								result = new cVariant(new cvarArg(this, refName));
							}
						}
						// if not found in arguments find in local vars
						if(iArg == -1){
							// i is reused for the local index here; r already holds the end of the
							// name.
							i = getLocalVars().indexOfId(refName);
							if(i != -1){
								if(getLocalVars().get(i).isObj()){
									result = new cVariant(new cobjLocalVar(this, refName));
								}else{
									result = new cVariant(new cvarLocal(this, refName));
								}
							}
						}
					}
					// if not found in arguments and local vars
					if(result == null){
						result = new cVariant(new cvarGlobal(refName));
					}
					if(result == null){
						_reportError(code, pos, "variable not exists : " + refName);
						return null;
					}
				}
							
			}break;
			default: {
				if(c == 'n' && pos + 4 <= end && code.substring(pos, pos + 4).equals("null")){
					return cParseResult.new_variant(pos + 4, cVariant.NULL);
				}
				_reportError(code, pos, "not supported symbols '" + c + "' at this place."); 
				return null;
			}
			}
		}
		return cParseResult.new_variant(r, result);
	}
	
	private int _parseCmdArgsAndBody(String code, int iend, int end, cCmd cmd, int indentCmds){
		// Spaces and comments may sit between the name and '('; a missing '(' is reported and
		// returns -1.
		int i = _passSpaces(code, iend, end);
		if(i < end && code.charAt(i) == '('){ // '(' args ')'
			int iend2 = _findCloseBrace(code, i + 1, end, '(', ')');
			if(iend2 == -1){
				_reportError(code, iend, "not found arguments close brace ')' for command:  " + cmd.getName());
				return -1;
			}
			if(!_parseArgs(code, cmd, i + 1, iend2, indentCmds)){
				return -1;
			}
			i = iend2 + 1;
			
			// Commands without a body end after their closing ')'.
			if(!cmd.supportBody()){
				return i;
			}
			
			i = _passSpaces(code, i, end);
			cParseResult pr;
			// The body is either a braced block or one expression, so "if(@x) foo(1)" takes foo(1)
			// as the body.
			if(code.charAt(i) == '{'){ // body
				pr = _parseBody(code, i, end, indentCmds);
			}else{
				pr = _parseExpression(code, i, end, indentCmds);
			}
			if(pr == null){
				return -1;
			}
			cmd.setBody(pr.asCmd());
			i = pr.getIndexNext();
			
			if(cmd.supportElseBody()){
				iend2 = _passSpaces(code, i, end);
				// Looks for the four characters "else" after optional spaces; when it is absent,
				// the index after the first body is returned.
				if(iend2 < end && iend2 + 4 <= end && 
						code.substring(iend2, iend2 + 4).equals("else")){
					traceCodePart(SPACES.substring(0, indentCmds) + "else ");
					iend2 = _passSpaces(code, iend2 + 4, end);
					cParseResult pr2;
					if(code.charAt(iend2) == '{'){ // body
						pr2 = _parseBody(code, iend2, end, indentCmds);
					}else{
						pr2 = _parseExpression(code, iend2, end, indentCmds);
					}
					if(pr2 == null){
						return -1;
					}
					cmd.setElseBody(pr2.asCmd());
					return pr2.getIndexNext();
				}
			}
		}else{
			_reportError(code, iend, "not found arguments open brace '(' for command:  " + cmd.getName());
			return -1;
		}
		return i;
	}
	
	/**
	 * Full parse, used for statements, arguments, bodies and the right side of assignments.
	 */
	private cParseResult _parseExpression(String code, int iend, int end, int indentCmds){
		return __parseExpression(code, iend, end, indentCmds, false);
	}
	
	// return : null means error
	private cParseResult __parseExpression(String code, int iend, int end, int indentCmds, boolean rightOnly){
		
		// [ left_variant ] { operator [ variant ] { , [ variant ] } }
	
		cVariant left = null; // incapsulated in result variant
		int i = iend;
		while(i < end){
			// find symbol
			iend = _passSpaces(code, i, end);
			if(iend == end){
				i = iend; break;
			}
			char c = code.charAt(iend);
			switch(c){
			case '"' :
			case '\''  :
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9':
			case '('   :
			case '@'   :
			case '#'   :{
				cParseResult r;
				try{
					// A Throwable from the first attempt is printed and the same parse is retried
					// once; a second Throwable propagates.
					r = _parseVariant(code, iend, end, indentCmds);
				}catch(Throwable e){
					e.printStackTrace();
					r = _parseVariant(code, iend, end, indentCmds);
				}
				if(r == null){
					return null;
				}
				i = r.getIndexNext();
				left = r.asVariant();
			}break;
			// The separator is not consumed; callers read it at the returned index.
			case ',':
			case ';': {
				i = iend; 
				return cParseResult.new_variant(i, left);
			}
			default: {
				// A '.' is a one-character token; otherwise the token grows while characters stay
				// in the first one's class, name or symbol, and stops at blanks or @ " ( ; ,. So
				// "+=@x" gives "+=", "+1" gives "+", and "foo(" gives "foo".
				int i1 = iend + 1;
				boolean isNameOp = isNameStartCharacter(c);
				if(c == '.'){
					isNameOp = false;
				} else {
				while(i1 < end){
					c = code.charAt(i1);
					boolean is_break = true;
					switch(c){
					case '@':
					case '"':
					case '('  :
					case ';'  :
					case ','  :
						break; // breaks inside break
					default: {
						// The XOR is true when the character's class differs from the token's
						// class, which ends the token.
						is_break = (c <= ' ' || isNameCharacter(c) ^ isNameOp);
					}
					}
					if(is_break){
						break;
					}
					i1++;
				}
				}
				String op = code.substring(iend, i1);
				// As a leading token "null" is matched in any case, so "NULL" also gives
				// cVariant.NULL.
				if(left == null && op.toLowerCase().equals("null")) {
					traceCodePart(op);
					i = i1;
					left = cVariant.NULL;
				} else if(op.equals(".")) {
						// parse next name mast be "field_name"
						for(i = i1+1; i<end && isNameCharacter(code.charAt(i)); i++);
						String propName = code.substring(i1, i);
						traceCodePart(op+propName);
						// check if result field exists
						if(left != null && left.isResultObj()) {
							cvarObjProp varProp = new cvarObjProp(left, propName);
							left = new cVariant(varProp);
						} else {
							if(left.isResultObj()) {
								
							}
							_reportError(code, iend, "unknown left operator: " + op);
							return null;
						}
				} else {
					cCmd cmd;
					// A leading name is first tried as an engine left operator; an unknown name
					// becomes an exec_fn call with the name as its first argument, so "myFn(1)"
					// gets arguments "myFn" and 1.
					if(left == null){
						try{
							cmd = m_engine.cmd_new_left_op(op);
						}catch(Throwable e){
							e.printStackTrace();
							cmd = m_engine.cmd_new_left_op(op);
						}						
						if(cmd == null) {
							if ((m_parseEnv == null) || !m_parseEnv.existsFn(op)) {
							}
							cmd = new exec_fn();
							cmd.getCmdArgs().appendValue(op);
						}
						if(cmd == null) {
							_reportError(code, iend, "unknown left operator: " + op);
							return null;
						}
					}else{
						// In right-operand mode a second operator ends the operand here, leaving
						// that operator to the caller's loop; this gives left associativity.
						if(rightOnly){
							i = iend;
							return cParseResult.new_variant(i, left);
						}
						cmd = m_engine.cmd_new_right_op(op);
						if(cmd == null){
							_reportError(code, iend, "unknown right operator: " + op);
							return null;
						}
					}
					
					if(cmd.isReserved() || U.ar_indexOf(op, RESERVED_NAMES) != -1){
						_reportError(code, iend, "invalid operator name (reserved name): " + op);
						return null;
					}
					
					int iend2 = i1;
					boolean is_func = false;
					i1 = _passSpaces(code, i1, end);
					// The token is parsed as a call only if '(' follows and the command was found
					// under that token or is the exec_fn fallback.
					if((cmd.getName().equals(op) || cmd.getName().equals("exec_fn")) && 
							i1 < end && code.charAt(i1) == '('){
						is_func = true;
					}
					
					if(is_func){
						traceCodePart(op);
											
						// command
						// read args and body 
						i = _parseCmdArgsAndBody(code, i1, end, cmd, indentCmds);
						if(i == -1){
							return null;	
						}
					}else if(cmd.isUnaryRightOp()){ // if right unary operator.
						traceCodePart(op);
						cmd.getCmdArgs().appendVariant(left);
						i = i1;
					}else if(cmd.isAssignOp()){ // assign
						traceCodePart(" " + op + " ");
						cmd.getCmdArgs().appendVariant(left);
						cParseResult pr = _parseExpression(code, iend2, end, indentCmds);
						if(pr == null){
							return null;
						}
						if(pr.isNull()){
							_reportError(code, iend, "right expression not found for assign operator: " + op);
							return null;
						}
						i = pr.getIndexNext();
						cmd.getCmdArgs().appendVariant(pr.asVariant());
					}else{
						traceCodePart(" " + op + " ");
						// A leading operator with no operand before it receives only its right
						// operand.
						if(left != null){
							cmd.getCmdArgs().appendVariant(left);
						}
						// left assoc methods (i - in argument)
						cParseResult pr = __parseExpression(code, iend2, end, indentCmds, true);
						if(pr == null){
							return null;
						}
						if(pr.isNull()){
							_reportError(code, iend, "right expression not found for operator: " + op);
							return null;
						}
						i = pr.getIndexNext();
						cmd.getCmdArgs().appendVariant(pr.asVariant());
					}
					
					// Each built command validates its own argument list; a non-null message fails
					// the parse.
					String error = cmd.findArgsError();
					if(error != null){
						_reportError(code, iend, error);
						return null;
						
					}
					
					// Commands that can be folded are evaluated at parse time; m_parseEnv must be
					// set here because getPage and getForm are called on it. On failure the
					// unfolded command is kept and an error is reported.
					if(cmd.canSimplify()){
						try{
							left = cmd.simplify(new cScriptContext(m_engine.getFileRegistry(), 
									null, 
									m_parseEnv.getPage(), 
									m_parseEnv.getForm(), 
									null, null, this, null, 
									getDebugConsole()));
						}catch(Throwable e){
							e.printStackTrace();
							left = new cVariant(cmd);
							_reportError(code, iend, "error simplify command: " + e.toString() + " " + cmd.getName());
						}
					}else{
						left = new cVariant(cmd);
					}
				}
			}
			}
			// A command with a body or else body ends the expression, so "if(@a){...} foo(1)"
			// parses foo(1) as the next statement even without ';'.
			if(left != null && !left.isNull()){
				cCmd cmd = left.getCmd();
				if(cmd != null && (cmd.getBody() != null || cmd.getElseBody() != null)){
					break; // else / body need process separate
				}
			}
		}
		return cParseResult.new_variant(i, left);
	}
	
	// return : return null when error
	private cParseResult _parseBody(String code, int codeOffset, int end, int indentCmds){
		cParseResult r = null;
		traceCode("");
		traceCode(SPACES.substring(0, indentCmds) + "{");
		indentCmds += 3;
		try{
			int iopen = _passSpaces(code, codeOffset, end);
			if(iopen == -1 || iopen >= end){
				_reportError(code, codeOffset, "not found body open brace '{'");
				return null;
			}
			
			char c = code.charAt(iopen);
			if(c != '{'){
				_reportError(code, iopen, "not supported symbol '" + c + "' at this place. Expected body open brace '{'");
				return null;
			}
			
			int iend = _findCloseBrace(code, iopen + 1, end, '{', '}');
			if(iend == -1){
				_reportError(code, iopen, "not found body close brace '}'");
				return null;
			}
			
			_cmds body = new _cmds();
			if(_parseCmds(code, iopen + 1, iend, body, indentCmds)){
				if(body.count() == 0){
					r = cParseResult.new_null(iend + 1);
				}else{
					r = cParseResult.new_cmd(iend + 1, body);
				}
			}
		}finally{
			// indentCmds is a copy of the parameter, so this only restores the indent for the
			// closing trace line.
			indentCmds -= 3;
			traceCode(SPACES.substring(0, indentCmds) + "}");
		}
		return r;
	}
	
	// return - true method ok
	private boolean _parseArgs(String code, cCmd cmd, int codeOffset, int end, int indentCmds){
		boolean r = true;
		traceCodePart("(");
		int iend;
		try{
			while(codeOffset < end){
				cParseResult pr = _parseExpression(code, codeOffset, end, indentCmds);
				if(pr == null){
					r = false; break;
				}
				if(!pr.isNull()){
					cmd.getCmdArgs().appendVariant(pr.asVariant());
				} else {
					cmd.getCmdArgs().appendVariant(cVariant.NULL);
				}
				
				iend = _passSpaces(code, pr.getIndexNext(), end);
				if(iend == end){
					r = true; break;
				}
				
				char c = code.charAt(iend);
				if(c == ',' ){
					codeOffset = iend + 1;
					if(!pr.isNull()) {
						traceCodePart(", ");
					} else {
						traceCodePart("null, ");
					}
					continue;
				}
				// error
				_reportError(code, iend, "not supported symbol '" + c + "' at this place. command: " + cmd.getName());
				r = false; break;
			}
		}finally{
			traceCodePart(")");
		}
		return r;
	}
	
	// return : false on error
	private boolean _parseCmds(String code, int begin, int end, _cmds cmdsOut, int indentCmds){
		while(begin < end){
			cParseResult pr = null;
			try{
				traceCodePart(SPACES.substring(0, indentCmds));
				pr = _parseExpression(code, begin, end, indentCmds);
				if(pr == null){
					return false;
				}
					
				if(begin == pr.getIndexNext()){
					_reportError(code, begin, "syntax error : unexpected symbol");
					return false;
				}
				
				cCmd cmd = pr.asCmd();
				if(cmd != null){
					cmdsOut.append(cmd);
				} else if(!pr.isNull()) {
				}
				
				begin = _passSpaces(code, pr.getIndexNext(), end);
				if(begin < end && code.charAt(begin) == ';'){
					begin++;
				}
				begin = _passSpaces(code, begin, end);
			}finally{
				// statements without body are closed by ';'
				if(pr != null && !pr.isNull()){
					cCmd cmd = pr.asCmd();
					if(cmd == null || 
					(cmd.getBody() == null &&
					 cmd.getElseBody() == null)){
						traceCode(";");
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Replaces the command list with the parsed source, so the script must be activated. The
	 * result of _parseCmds is not checked: after a syntax error the commands parsed before it stay
	 * in m_cmds and the error is only reported.
	 */
	public void parseSourceCode(String sourceCode, int indentCmds){
		m_cmds.reset();
		traceCode(SPACES.substring(0, indentCmds) + "{");
		_parseCmds(sourceCode, 0, sourceCode.length(), m_cmds, indentCmds + 3);
		traceCode(SPACES.substring(0, indentCmds) + "}");
		traceCode("");
	}
	
	//--------------------------------------------------------------------------------
	// helpers
	//--------------------------------------------------------------------------------
	public cDebugConsole getDebugConsole(){
		// Without a parse environment the console is null, so tracing does nothing.
		return (m_parseEnv != null) 
			? m_parseEnv.getDebugConsole()
			: null;
	}
	
	public void traceCode(String text){
		cDebugConsole console = getDebugConsole();
		if(console != null){
			console.traceCode(text);
		}
	}
	
	public void traceCodePart(String text){
		cDebugConsole console = getDebugConsole();
		if(console != null){
			console.traceCodePart(text);
		}
	}

	public boolean hasAutoResultIntFlag(){ return (m_flags & F_AUTO_RESULT_INT) != 0; }
	
	/**
	 * Setting the value also sets the flag, so save writes it and load reads it back.
	 */
	public void setAutoResultInt(int defaultValue){ 
		m_flags |= F_AUTO_RESULT_INT; 
		m_autoResultInt = defaultValue;
	}
	
	public int getAutoResultInt(){ return m_autoResultInt; }
	
	public boolean hasThreadFlag(){ return (m_flags & F_THREAD) != 0; }
	
	public void setThreadFlag(boolean set){
		if(set){
			m_flags |= F_THREAD;
		}else{
			m_flags &= ~F_THREAD;
		}
	}
	
	public boolean hasSndClick(){ return (m_flags & F_SND_CLICK) != 0; }
	
	public void setSndClick(boolean set){
		if(set){
			m_flags |= F_SND_CLICK;
		}else{
			m_flags &= ~F_SND_CLICK;
		}
	}
	
	public boolean hasQueFlag(){ return (m_flags & F_QUE) != 0; }
	
	public void setQueFlag(boolean set){
		if(set){
			m_flags |= F_QUE;
		}else{
			m_flags &= ~F_QUE;
		}
	}
	
	public String getQueId(){ return m_queId; }
	
	/**
	 * Returns early when the id is unchanged; a null id clears F_QUE so that save omits the queue
	 * id.
	 */
	public void setQueId(String queId){
		if((queId == null && m_queId == null) || (queId != null && m_queId != null && queId.equals(m_queId))){
			return;
		}
		m_queId = queId;
		setQueFlag(queId != null);
	}
	
	/**
	 * Requires activation, like getArg, because the argument definitions exist only while active.
	 */
	public int argIndexOf(String argName){
		if(m_argDefs == null) throw new RuntimeException("error : use not activated script");
		return m_argDefs.indexOf(argName);
	}

	public cArgDef getArg(int index){
		if(m_argDefs == null) throw new RuntimeException("error : use not activated script");
		return m_argDefs.get(index);
	}
	
	public boolean isInputLock() {
		return (m_flags & F_INPUT_LOCK) != 0;
	}
	
	/**
	 * Sets the input-lock bit; it is cleared only by reset or by a load whose flags byte lacks it.
	 */
	public void setSysInputLock() {
		m_flags |= F_INPUT_LOCK;
	}
	
}
