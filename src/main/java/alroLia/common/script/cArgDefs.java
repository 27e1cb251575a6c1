/*
 * Holds a function's ordered list of cArgDef parameters, a flag that allows extra trailing
 * arguments, and a result type. The result type is coded like cArgDef's type byte, with -1 meaning
 * no result. Callers add definitions in order and set the result through the setResult methods.
 * They can then look arguments up by id, render a signature with opcode and opcodeResult, or
 * stream the whole definition. load and save must stay in step: the count, each entry, the
 * unlimited flag, then the result byte.
 */
package alroLia.common.script;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class cArgDefs {
	/**
	 * Raw Vector of cArgDef; get casts each element back.
	 */
	private final Vector m_items = new Vector();
	private boolean m_unlimArgCount;
	private int m_resultType = -1; // -1 means no result

	public cArgDefs() {
	}

	/**
	 * Clears the arguments and the unlimited flag; m_resultType keeps its current value.
	 */
	public void reset() {
		m_items.removeAllElements();
		m_unlimArgCount = false;
	}

	public int count() {
		return m_items.size();
	}

	public cArgDef get(int index) {
		return (cArgDef) m_items.elementAt(index);
	}

	/**
	 * Scans from the last entry back, so when two arguments share an id the later one is found;
	 * returns -1 when none matches.
	 */
	public int indexOf(String id) {
		int cnt = count();
		for (int i = cnt - 1; i >= 0; i--) {
			if (get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public cArgDef find(String id) {
		int index = indexOf(id);
		return index == -1 ? null : get(index);
	}

	/**
	 * Returns the new entry's position, which is its index for get.
	 */
	public int add(cArgDef arg_descr) {
		m_items.addElement(arg_descr);
		return count() - 1;
	}

	public void load(DataInputStream ds, cEngine engine, int version)
		throws IOException {
		m_items.removeAllElements();
		// The count is an unsigned short, so there are at most 65535 entries; any arguments
		// already held are discarded first.
		int count = ds.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			cArgDef arg_descr = new cArgDef();
			arg_descr.load(ds);
			add(arg_descr);
		}
		m_unlimArgCount = ds.readBoolean();
		// save writes -1 as byte 0xFF, which reads back unsigned as 255 and is mapped to -1 again;
		// a by-ref result such as 0x84 reads as 132 and is kept.
		m_resultType = ds.readUnsignedByte();
		if (m_resultType == 255) {
			m_resultType = -1;
		}
	}

	public void save(DataOutputStream ds, cEngine engine) throws IOException {
		int count = count();
		// writeShort stores the low 16 bits, matching readUnsignedShort in load.
		ds.writeShort(count);
		for (int i = 0; i < count; i++) {
			get(i).save(ds);
		}
		ds.writeBoolean(m_unlimArgCount);
		ds.writeByte(m_resultType);
	}

	public boolean isUnlimArgCount() {
		return m_unlimArgCount;
	}

	public void setUnlimArgCount(boolean v) {
		m_unlimArgCount = v;
	}

	/**
	 * Each optional argument opens a '[' before itself, while its ']' is collected in se and
	 * appended before ')', so the brackets nest. Example: int a, optional text b and unlimited
	 * gives "(int a, [text b, ...])".
	 */
	public String opcode() {
		StringBuffer sb = new StringBuffer();
		sb.append('(');
		StringBuffer se = new StringBuffer();
		int cnt = count();
		for (int i = 0; i < cnt; i++) {
			cArgDef arg_descr = get(i);
			if( arg_descr.isOptional() ) {
				se.append(']');
				sb.append('[');
			}
			sb.append(arg_descr.opcode());
			if (i < cnt-1) {
				sb.append(", ");
			}
		}
		// The ellipsis marks extra arguments beyond the declared ones; the comma is skipped when
		// no argument comes before it.
		if (isUnlimArgCount()) {
			if( cnt > 0 ) {
				sb.append(", ");
			}
			sb.append("...");
		}
		sb.append(se);
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Mirrors cArgDef.opcode without an id, e.g. "&text " for a by-ref string result, or "void "
	 * when m_resultType is -1.
	 */
	public String opcodeResult() {
		return m_resultType == -1 ? "void "
				: (isResultReference() ? "&" : "") + cArgDef.OPCODES[m_resultType & cArgDef.MASK_TYPE];
	}

	public boolean isResultReference() {
		return (m_resultType & cArgDef.F_TYPE_REF) != 0;
	}

	/**
	 * With no result, -1 masked gives 63, which matches no type constant, so every type predicate
	 * returns false.
	 */
	public boolean isResultVariant() {
		return (m_resultType & cArgDef.MASK_TYPE) == cArgDef.TYPE_ANY;
	}

	public boolean isResultInt() {
		return (m_resultType & cArgDef.MASK_TYPE) == cArgDef.TYPE_INT;
	}

	public boolean isResultLong() {
		return (m_resultType & cArgDef.MASK_TYPE) == cArgDef.TYPE_LONG;
	}

	public boolean isResultReal() {
		return (m_resultType & cArgDef.MASK_TYPE) == cArgDef.TYPE_REAL;
	}

	public boolean isResultText() {
		return (m_resultType & cArgDef.MASK_TYPE) == cArgDef.TYPE_STRING;
	}

	public boolean isResultObj() {
		return (m_resultType & cArgDef.MASK_TYPE) == cArgDef.TYPE_OBJ;
	}

	public boolean isResultAnyInteger() {
		return (m_resultType & cArgDef.MASK_TYPE) == cArgDef.TYPE_ANY_INTEGER;
	}

	public boolean isResultAnyNumber() {
		return (m_resultType & cArgDef.MASK_TYPE) == cArgDef.TYPE_ANY_NUMBER;
	}
	
	public boolean isResultAnyValue() {
		return (m_resultType & cArgDef.MASK_TYPE) == cArgDef.TYPE_ANY_VALUE;
	}		

	/**
	 * Each setter replaces the whole code, so any earlier reference flag is dropped.
	 */
	public void setResultVoid() {
		m_resultType = -1;
	}

	public void setResultVariant() {
		m_resultType = cArgDef.TYPE_ANY;
	}

	public void setResultInt() {
		m_resultType = cArgDef.TYPE_INT;
	}

	public void setResultLong() {
		m_resultType = cArgDef.TYPE_LONG;
	}

	public void setResultReal() {
		m_resultType = cArgDef.TYPE_REAL;
	}

	public void setResultString() {
		m_resultType = cArgDef.TYPE_STRING;
	}

	public void setResultObj() {
		m_resultType = cArgDef.TYPE_OBJ;
	}

	public void setResultAnyInteger() {
		m_resultType = cArgDef.TYPE_ANY_INTEGER;
	}

	public void setResultAnyNumber() {
		m_resultType = cArgDef.TYPE_ANY_NUMBER;
	}

	public void setResultAnyValue() {
		m_resultType = cArgDef.TYPE_ANY_VALUE;
	}
	
	public void setResultAnyByRef() {
		m_resultType = cArgDef.TYPE_ANY | cArgDef.F_TYPE_REF;
	}

	public void setResultIntByRef() {
		m_resultType = cArgDef.TYPE_INT | cArgDef.F_TYPE_REF;
	}

	public void setResultLongByRef() {
		m_resultType = cArgDef.TYPE_LONG | cArgDef.F_TYPE_REF;
	}

	public void setResultRealByRef() {
		m_resultType = cArgDef.TYPE_REAL | cArgDef.F_TYPE_REF;
	}

	public void setResultTextByRef() {
		m_resultType = cArgDef.TYPE_STRING | cArgDef.F_TYPE_REF;
	}

	public void setResultObjByRef() {
		m_resultType = cArgDef.TYPE_OBJ | cArgDef.F_TYPE_REF;
	}

	public void setResultAnyIntegerByRef() {
		m_resultType = cArgDef.TYPE_ANY_INTEGER | cArgDef.F_TYPE_REF;
	}

	public void setResultAnyNumberByRef() {
		m_resultType = cArgDef.TYPE_ANY_NUMBER | cArgDef.F_TYPE_REF;
	}

	public void setResultAnyValueByRef() {
		m_resultType = cArgDef.TYPE_ANY_VALUE | cArgDef.F_TYPE_REF;
	}	
}
