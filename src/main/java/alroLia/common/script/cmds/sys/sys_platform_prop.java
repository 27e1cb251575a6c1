/*
 * Declares an empty class in the script command package with no members.
 */
package alroLia.common.script.cmds.sys;

public class sys_platform_prop {
}
