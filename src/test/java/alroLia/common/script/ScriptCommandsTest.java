/*
 * Tests the script language end to end. compile turns source into a cScript under the shared
 * engine, with a parse environment that sends errors to the shared console. exec then runs that
 * script in a new cScriptContext, but first asserts that the console holds no errors, so a compile
 * error fails a test before anything runs. eval wraps an expression in return(...) and reads the
 * result as text. view builds a cView over dynamic proxies of the client and platform that record
 * each method name in platformCalls, which lets a test check which calls a script made. The
 * console keeps counting errors until reset, as compilerErrors relies on.
 */
package alroLia.common.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import alroLia.client.cView;
import alroLia.common.objs.cPage;
import alroLia.common.utils.cContentSettings;
import alroLia.common.utils.cDebugConsole;
import client.IClient;
import client.IClientPlatform;

public class ScriptCommandsTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own engine, console
	 * and call list.
	 */
	private final cEngine engine = cEngine.newEngine(null);
	private final cDebugConsole console = new cDebugConsole(false, true);
	private final List<String> platformCalls = Collections.synchronizedList(new ArrayList<>());

	private cScript compile(String id, String source, cPage page) {
		cScript script = new cScript(engine, id);
		script.activate();
		// The parse environment must be in place before parseSourceCode; its page is the one whose
		// scripts the source can call, as controlFlow does with twice() and stop().
		script.m_parseEnv = new cParseEnv(null, null, new cContentSettings(), console, page, null, id, null);
		script.parseSourceCode(source, 0);
		return script;
	}

	private cVariant exec(cScript script, cView view, cPage page) throws Throwable {
		// The console summary is the failure message, so a failing run shows the compile errors
		// behind it.
		assertEquals(console.getConsolSumary(), 0, console.getErrorCount());
		return script.exec(new cScriptContext(null, view, page, null, null, null, script, null, console));
	}

	/** Runs "return(expression);" and gives its result as text. */
	private String eval(String expression) throws Throwable {
		return exec(compile("test", "return(" + expression + ");", null), null, null).getString(null);
	}

	/** A view on a client and platform that only record the calls made to them. */
	private cView view() {
		IClientPlatform platform = stub(IClientPlatform.class, null);
		return new cView(stub(IClient.class, platform));
	}

	@SuppressWarnings("unchecked")
	private <T> T stub(Class<T> type, IClientPlatform platform) {
		// Every call on a proxy is recorded by name before it is answered; getPlatform gives the
		// platform passed in (null for the platform proxy itself) and getPlayerClick gives a fixed
		// text.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			platformCalls.add(method.getName());
			if (method.getName().equals("getPlatform")) return platform;
			if (method.getName().equals("getPlayerClick")) return "click";
			Class<?> r = method.getReturnType();
			// Other primitive returns get the type's default, read from a new one-element array
			// (0, false); void is excluded because no void array can be made, and object returns
			// get null.
			return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
		});
	}

	@Test
	public void math() throws Throwable {
		// Operators have no precedence here: the sum is taken first, (1 + 2) * 3 = 9, and only
		// brackets change that.
		assertEquals("9", eval("1 + 2 * 3"));
		assertEquals("7", eval("1 + (2 * 3)"));
		// Division is integral: 5 / 2 gives 2.
		assertEquals("2", eval("(7 - 2) / 2"));
		// max(3, 9, 4) is 9, so the minimum of 9, -4 and 1 is -4.
		assertEquals("-4", eval("math_min(math_max(3, 9, 4), -(4), 1)"));
		assertEquals("10", eval("math_ensure_range(15, 0, 10)"));
		// Each comparison gives 1 when true, and 4 % 3 is 1, so the whole chain is 1.
		assertEquals("1", eval("(2 <= 2) && (3 > 2) && (2 != 3) && (4 % 3 == 1)"));
		assertEquals("a comparison is an int, so the sum wraps as int", "-2147483648",
				exec(compile("test", "var('x', 2); return((@x <= 2) + 2147483647);", null), null, null).getString(null));
		assertEquals("13", eval("math_round('12.56')"));
		assertEquals("12.6", eval("math_round('12.56', 1)"));
		assertEquals("12.5", eval("math_trunc('12.56', 1)"));
		// Rounding goes away from zero at the half: -1.26 to one place is -1.3 and -0.56 is -0.6,
		// while trunc only drops digits, 12.56 to 12.5.
		assertEquals("-1.3", eval("math_round('-1.26', 1)"));
		assertEquals("-0.6", eval("math_round('-0.56', 1)"));
		// Traced: 7 + 3 = 10, - 1 = 9, * 2 = 18, / 3 = 6, % 4 = 2, and the value of the last
		// compound assignment is what return gives.
		cScript assign = compile("test", "var('x', 7); @x += 3; @x -= 1; @x *= 2; @x /= 3; return(@x %= 4);", null);
		assertEquals(2, exec(assign, null, null).getInt(null));
	}

	@Test
	public void logicAndBinary() throws Throwable {
		assertEquals("0", eval("1 && 0"));
		// Logical operators give 0 or 1 and any non-zero operand counts as true, so 0 || 2 is 1
		// and !10 is 0.
		assertEquals("1", eval("0 || 2"));
		assertEquals("1", eval("!0"));
		assertEquals("0", eval("!10"));
		assertEquals("1", eval("logic_xor(1, 0)"));
		assertEquals("1", eval("logic_xor(0, 10)"));
		assertEquals("2", eval("6 & 3"));
		assertEquals("7", eval("6 | 1"));
		assertEquals("5", eval("6 ^ 3"));
		assertEquals("-6", eval("~5"));
		// The long casts keep 65536 * 65536 at 4294967296 instead of wrapping an int, and its
		// complement is -4294967297.
		assertEquals("-4294967297", eval("~(long(65536) * long(65536))"));
	}

	@Test
	public void str() throws Throwable {
		// The extra arguments set the decimal and group separators and the suffix letters; without
		// them 2050 comes out with a comma and K, and values under 1000 stay as they are.
		assertEquals("1.5m", eval("str_num_short(1500000, '.', ' ', 'kmb')"));
		assertEquals("2,05K", eval("str_num_short(2050)"));
		assertEquals("999", eval("str_num_short(999)"));
		assertEquals("1.500.000", eval("str_num_fmt(1500000, '.')"));
		assertEquals("-123.456", eval("str_num_fmt(-123456, '.')"));
		// str_mid counts from 0, so start 6 of 'abcdefghij' is 'g'; str_index likewise gives a
		// 0-based position.
		assertEquals("ghi", eval("str_mid('abcdefghij', 6, 3)"));
		assertEquals("ABC", eval("str_upper(str_left(str_trim('  abcdef '), 3))"));
		assertEquals("Popcorn", eval("str_replace('Population', 'ulation', 'corn')"));
		// Each %n; takes the nth argument and %% gives a literal percent sign.
		assertEquals("n1+n2=r%", eval("str_format('%1;+%2;=%3;%%', 'n1', 'n2', 'r')"));
		assertEquals("2", eval("str_index('abcdef', 'cd')"));
		assertEquals("1", eval("str_equals(str_right('abcdef', 2), 'ef') && (str_len('abc') == 3)"));
	}

	@Test
	public void array() throws Throwable {
		// Arguments run left to right: item 1 is 5, 6 sits at index 2, next after 6 wraps to 4 but
		// with 0 as third argument stays at 6, prev of the absent 9 gives the default 'd',
		// array_del(@a, 0) gives 4, and then item 0 is 5.
		cScript script = compile("test", "var('a'); @a = array(4, 5, 6);"
				+ " return(str_format('%1;%2;%3;%4;%5;%6;%7;', array_item(@a, 1), index_of(@a, 6), next(@a, 6),"
				+ " next(@a, 6, 0), prev(@a, 9, 1, 'd'), array_del(@a, 0), array_item(@a, 0)));", null);
		assertEquals("5246d45", exec(script, null, null).getString(null));
	}

	@Test
	public void castsAndTypeChecks() throws Throwable {
		assertEquals("43", eval("int('42') + 1"));
		assertEquals("1", eval("is_type(long(5) * 3, 'long')"));
		// A false type check reads as an empty string, not 0.
		assertEquals("", eval("is_type(5, 'long')"));
		assertEquals("1", eval("is_type('s', 'string') && is_null(null)"));
		assertEquals("array", eval("obj_type(array(1))"));
	}

	@Test
	public void controlFlow() throws Throwable {
		cPage page = new cPage(engine, null);
		cScript twice = new cScript(engine, "twice");
		twice.activate();
		// The argument is defined before parsing so that @n in the body refers to it.
		twice.getArgDefs().add(cArgDef.newArgInt("n"));
		twice.m_parseEnv = new cParseEnv(null, null, new cContentSettings(), console, page, null, "twice", null);
		twice.parseSourceCode("return(@n * 2); return(0);", 0);
		page.getScripts().put(twice, console);
		page.getScripts().put(compile("stop", "exit(7); return(0);", page), console);
		cView view = view();

		// Traced: i = 1 adds 1, i = 2 adds 10, i = 3 adds 100, i = 4 adds 1, so s is 112 and
		// twice(112) is 224.
		cScript main = compile("main", "var('i', 0); var('s', 0);"
				+ " while(@i < 4) { @i++; if(@i == 2) { @s += 10; } else if(@i == 3) { @s += 100; } else { @s += 1; } }"
				+ " return(twice(@s));", page);
		assertEquals(224, exec(main, view, page).getInt(null));
		assertEquals(7, exec(compile("exit", "exit(7); return(2);", page), view, page).getInt(null));
		// exit in the callee also ends the caller, which keeps its automatic result
		assertEquals(1, exec(compile("exit", "stop(); return(2);", page), view, page).getInt(null));
	}

	@Test
	public void varLocals() throws Throwable {
		// "var x = 1" is no source form of the language; #name compiles a command by its exact name
		cScript script = compile("test", "var('x', 2); @x = @x + 1; #var('y', 5); return(@x);", null);
		assertEquals(3, exec(script, null, null).getInt(null));
		assertEquals(5, script.getLocalVars().findById("y").getInt(null));
		// a local variable that holds an object compiles to a reference to that object
		cPage page = new cPage(engine, null);
		page.setAppBaseUrl("app/");
		assertEquals("sprite", exec(compile("test", "var('s', new_sprite('', 1)); return(obj_type(@s));", page), null, page).getString(null));

		// hasSndClick is true from compiling alone; running the script through queryExecScript
		// then shows in the recorded calls vibrate and playerPlay.
		cScript click = compile("test", "play_click(); return(1);", null);
		assertTrue(click.hasSndClick());
		view().queryExecScript(new cScriptContext(null, null, new cPage(engine, null), null, null, null, click, null, console));
		assertTrue(platformCalls.toString(), platformCalls.contains("vibrate") && platformCalls.contains("playerPlay"));
	}

	@Test
	public void compilerErrors() throws Throwable {
		// An unknown command and an unclosed block each report errors and leave the script empty.
		for (String source : new String[] { "#nosuch(1);", "if(1) { return(2);" }) {
			cScript script = compile("test", source, null);
			assertTrue(source, console.getErrorCount() > 0);
			assertTrue(source, script.isEmpty());
			// reset clears the count, so each source is judged by its own errors.
			console.reset();
		}
		// a constant that fails to fold is reported too, rather than thrown out of the compiler
		compile("test", "item('fold').value = 5 % 0;", null);
		assertTrue(console.getErrorCount() > 0);
	}
}
