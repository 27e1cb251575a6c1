package alroLia.common.script;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import alroLia.common.utils.cContentSettings;
import alroLia.common.utils.cDebugConsole;

public class ScriptTest {

	static cVariant run(String source) throws Throwable {
		cEngine engine = cEngine.newEngine(null);
		cScript script = new cScript(engine, "test");
		script.activate();
		cDebugConsole console = new cDebugConsole(false, true);
		script.m_parseEnv = new cParseEnv(null, null, new cContentSettings(), console, null, null, "test", null);
		script.parseSourceCode(source, 0);
		assertEquals(console.getConsolSumary(), 0, console.getErrorCount());
		return script.exec(new cScriptContext(null, null, null, null, null, null, script, null, console));
	}

	@Test
	public void compiledScriptComputesItsResult() throws Throwable {
		assertEquals(14, run("var(\"x\", 2); @x = @x + (3 * 4); return(@x);").getInt(null));
	}
}
