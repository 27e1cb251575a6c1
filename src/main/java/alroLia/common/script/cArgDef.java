/*
 * Describes one declared script argument as a name plus a packed type byte. The low six bits of
 * that byte select a base type, and the two high bits mark the argument as optional or passed by
 * reference. Static factories build every combination of base type and flags, and the predicates
 * decode the byte with masks. opcode renders a readable signature fragment, while load and save
 * stream the name and byte. cArgDefs collects these objects into a function's parameter list.
 */
package alroLia.common.script;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class cArgDef {
	/**
	 * Set when the argument is passed by reference; opcode then prefixes "&".
	 */
	public final static int F_TYPE_REF = 0x80;
	/**
	 * Set when a caller may omit the argument; cArgDefs.opcode wraps such arguments in brackets.
	 */
	public final static int F_TYPE_OPTIONAL = 0x40;
	/**
	 * Strips both flags so only the base type index remains, e.g. 0x80|0x40|4 masked gives 4.
	 */
	public final static int MASK_TYPE = 0x3F;

	public final static int TYPE_ANY = 0;
	public final static int TYPE_INT = 1;
	public final static int TYPE_LONG = 2;
	public final static int TYPE_REAL = 3;
	public final static int TYPE_STRING = 4;
	public final static int TYPE_OBJ = 5;
	public final static int TYPE_ANY_INTEGER = 6;
	public final static int TYPE_ANY_NUMBER = 7;
	public final static int TYPE_ANY_VALUE = 8;

	/**
	 * Keywords indexed by base type, so their order must match the TYPE_ constants; each ends in a
	 * space so the id can follow directly.
	 */
	static String[] OPCODES = new String[] {
		"any ",
		"int ",
		"long ",
		"real ",
		"text ",
		"obj ",
		"anyint ",
		"number ",
		"value "
	};

	private String m_id;
	/**
	 * Packed base type and flag bits, as built by a factory or read by load.
	 */
	private int m_type;

	/**
	 * Empty instance meant to be filled by load.
	 */
	public cArgDef() {
	}

	private cArgDef(String id, int type) {
		m_id = id;
		m_type = type;
	}

	/**
	 * Builds e.g. "&int n" for newArgIntByRef("n"), or "text s" for newArgString("s").
	 */
	public String opcode() {
		String s = isReference() ? "&" : "";
		s += OPCODES[m_type & MASK_TYPE];
		s += m_id;
		return s;
	}

	public String getId() {
		return m_id;
	}

	public boolean isReference() {
		return (m_type & F_TYPE_REF) != 0;
	}

	public boolean isOptional() {
		return (m_type & F_TYPE_OPTIONAL) != 0;
	}

	/**
	 * Matches only TYPE_ANY; the anyint, number and value kinds each have their own predicate.
	 */
	public boolean isVariant() {
		return (m_type & MASK_TYPE) == TYPE_ANY;
	}

	public boolean isInt() {
		return (m_type & MASK_TYPE) == TYPE_INT;
	}

	public boolean isLong() {
		return (m_type & MASK_TYPE) == TYPE_LONG;
	}

	public boolean isReal() {
		return (m_type & MASK_TYPE) == TYPE_REAL;
	}

	public boolean isText() {
		return (m_type & MASK_TYPE) == TYPE_STRING;
	}

	public boolean isObj() {
		return (m_type & MASK_TYPE) == TYPE_OBJ;
	}

	public boolean isAnyInteger() {
		return (m_type & MASK_TYPE) == TYPE_ANY_INTEGER;
	}

	public boolean isAnyNumber() {
		return (m_type & MASK_TYPE) == TYPE_ANY_NUMBER;
	}

	public boolean isAnyValue() {
		return (m_type & MASK_TYPE) == TYPE_ANY_VALUE;
	}

	public static cArgDef newArgVariant(String id) {
		return new cArgDef(id, TYPE_ANY);
	}

	public static cArgDef newArgInt(String id) {
		return new cArgDef(id, TYPE_INT);
	}

	public static cArgDef newArgLong(String id) {
		return new cArgDef(id, TYPE_LONG);
	}

	public static cArgDef newArgReal(String id) {
		return new cArgDef(id, TYPE_REAL);
	}

	public static cArgDef newArgString(String id) {
		return new cArgDef(id, TYPE_STRING);
	}

	public static cArgDef newArgObj(String id) {
		return new cArgDef(id, TYPE_OBJ);
	}

	public static cArgDef newArgAnyInteger(String id) {
		return new cArgDef(id, TYPE_ANY_INTEGER);
	}

	public static cArgDef newArgAnyNumber(String id) {
		return new cArgDef(id, TYPE_ANY_NUMBER);
	}
	
	public static cArgDef newArgAnyValue(String id) {
		return new cArgDef(id, TYPE_ANY_VALUE);
	}	

	/**
	 * The optional factories OR in F_TYPE_OPTIONAL and leave the base type unchanged.
	 */
	public static cArgDef newArgVariantOptional(String id) {
		return new cArgDef(id, TYPE_ANY | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgIntOptional(String id) {
		return new cArgDef(id, TYPE_INT | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgLongOptional(String id) {
		return new cArgDef(id, TYPE_LONG | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgRealOptional(String id) {
		return new cArgDef(id, TYPE_REAL | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgStringOptional(String id) {
		return new cArgDef(id, TYPE_STRING | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgObjOptional(String id) {
		return new cArgDef(id, TYPE_OBJ | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgAnyIntegerOptional(String id) {
		return new cArgDef(id, TYPE_ANY_INTEGER | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgAnyNumberOptional(String id) {
		return new cArgDef(id, TYPE_ANY_NUMBER | F_TYPE_OPTIONAL);
	}
	
	public static cArgDef newArgAnyValueOptional(String id) {
		return new cArgDef(id, TYPE_ANY_VALUE | F_TYPE_OPTIONAL);
	}	
	
	/**
	 * The by-reference factories OR in F_TYPE_REF.
	 */
	public static cArgDef newArgVariantByRef(String id) {
		return new cArgDef(id, TYPE_ANY | F_TYPE_REF);
	}

	public static cArgDef newArgIntByRef(String id) {
		return new cArgDef(id, TYPE_INT | F_TYPE_REF);
	}

	public static cArgDef newArgLongByRef(String id) {
		return new cArgDef(id, TYPE_LONG | F_TYPE_REF);
	}

	public static cArgDef newArgRealByRef(String id) {
		return new cArgDef(id, TYPE_REAL | F_TYPE_REF);
	}

	public static cArgDef newArgStringByRef(String id) {
		return new cArgDef(id, TYPE_STRING | F_TYPE_REF);
	}

	public static cArgDef newArgObjByRef(String id) {
		return new cArgDef(id, TYPE_OBJ | F_TYPE_REF);
	}

	public static cArgDef newArgAnyIntegerByRef(String id) {
		return new cArgDef(id, TYPE_ANY_INTEGER | F_TYPE_REF);
	}

	public static cArgDef newArgAnyNumberByRef(String id) {
		return new cArgDef(id, TYPE_ANY_NUMBER | F_TYPE_REF);
	}
	
	public static cArgDef newArgAnyValueByRef(String id) {
		return new cArgDef(id, TYPE_ANY_VALUE | F_TYPE_REF);
	}	

	/**
	 * Both flags together, e.g. for int this gives 1|0x80|0x40 = 0xC1.
	 */
	public static cArgDef newArgVariantByRefOptional(String id) {
		return new cArgDef(id, TYPE_ANY | F_TYPE_REF | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgIntByRefOptional(String id) {
		return new cArgDef(id, TYPE_INT | F_TYPE_REF | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgLongByRefOptional(String id) {
		return new cArgDef(id, TYPE_LONG | F_TYPE_REF | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgRealByRefOptional(String id) {
		return new cArgDef(id, TYPE_REAL | F_TYPE_REF | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgStringByRefOptional(String id) {
		return new cArgDef(id, TYPE_STRING | F_TYPE_REF | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgObjByRefOptional(String id) {
		return new cArgDef(id, TYPE_OBJ | F_TYPE_REF | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgAnyIntegerByRefOptional(String id) {
		return new cArgDef(id, TYPE_ANY_INTEGER | F_TYPE_REF | F_TYPE_OPTIONAL);
	}

	public static cArgDef newArgAnyNumberByRefOptional(String id) {
		return new cArgDef(id, TYPE_ANY_NUMBER | F_TYPE_REF | F_TYPE_OPTIONAL);
	}
	
	public static cArgDef newArgAnyValueByRefOptional(String id) {
		return new cArgDef(id, TYPE_ANY_VALUE | F_TYPE_REF | F_TYPE_OPTIONAL);
	}	

	/**
	 * Reads in the same order that save writes: a UTF id, then one type byte. readByte
	 * sign-extends, so a byte with the reference bit comes back negative (0xC1 as -63), and the
	 * masks still yield the same type and flags.
	 */
	public void load(DataInputStream ds) throws IOException {
		m_id = ds.readUTF();
		m_type = ds.readByte();
	}

	/**
	 * writeByte keeps only the low eight bits of m_type, which hold all flag and type bits.
	 */
	public void save(DataOutputStream ds) throws IOException {
		ds.writeUTF(m_id);
		ds.writeByte(m_type);
	}
}
