/*
 * Holds an ordered list of child commands for a block named "{" and runs it by handing the whole
 * list to cEngine.cmds_exec, returning cVariant.NULL. Persistence writes the base command's
 * arguments and bodies first, then the child list through the engine.
 */
package alroLia.common.script.cmds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;

public class _cmds extends cCmd {

	private final Vector m_cmds;
	
	public _cmds(){
		m_cmds = new Vector();
	}

	public boolean isReserved(){ return true;}	
	
	public String  getName(){
		return "{";
	}

	public cVariant exec(cScriptContext context) throws Throwable {
		cEngine.cmds_exec(context,m_cmds);
		return cVariant.NULL;
	}
	/**
	 * return count of appended cmd
	 */
	public int count(){
		return m_cmds.size();
	}
	/**
	 * append new cmd
	 */
	public void append(cCmd cmd){
		m_cmds.addElement(cmd);
	}
	/**
	 * remove all cmds
	 */
	public void reset(){
		m_cmds.removeAllElements();
	}
	
	public void load(DataInputStream ds,cEngine engine,int version) throws IOException {
		super.load(ds, engine, version);
		// This must come after super.load so that the stream is read in the order save writes it:
		// the base fields first, then the child list.
		engine.cmds_load(ds, m_cmds, version);
	}
	
	public void save(DataOutputStream ds,cEngine engine) throws IOException {
		super.save(ds, engine);
		engine.cmds_save(ds, m_cmds);
	}
	
}
