/*
 * Holds the script interpreter's registries of command, object and variable prototypes, and gives
 * each prototype a numeric id equal to its array position. Those ids are used to write commands,
 * objects and variables to binary streams and read them back. The static factory newEngine wires
 * the fixed prototype tables into a new engine, which also becomes the static _instance. Loading
 * reads a 16-bit id, builds a fresh instance of the matching prototype and lets it read its own
 * payload; saving finds the id by exact class and writes it before the payload. cmds_exec runs a
 * loaded command list against a script context, honouring pause, stop, step mode and errors
 * reported through the debug console, while showInfo dumps the whole registry to the trace output.
 */
package alroLia.common.script;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.script.cmds._cmds;
import alroLia.common.script.cmds._other._exit;
import alroLia.common.script.cmds._other._return;
import alroLia.common.script.cmds._other.assign;
import alroLia.common.script.cmds._other.is_null;
import alroLia.common.script.cmds._other.is_type;
import alroLia.common.script.cmds._other.obj_type;
import alroLia.common.script.cmds._other.orientation_auto;
import alroLia.common.script.cmds._other.orientation_landscape;
import alroLia.common.script.cmds._other.orientation_portrait;
import alroLia.common.script.cmds._other.play_click;
import alroLia.common.script.cmds._other.que;
import alroLia.common.script.cmds._other.sync_render;
import alroLia.common.script.cmds._other.to_int;
import alroLia.common.script.cmds._other.to_long;
import alroLia.common.script.cmds._other.var_local;
import alroLia.common.script.cmds._other.var_page;
import alroLia.common.script.cmds.array.array;
import alroLia.common.script.cmds.array.array_del;
import alroLia.common.script.cmds.array.array_index_of;
import alroLia.common.script.cmds.array.array_item;
import alroLia.common.script.cmds.array.array_next_item;
import alroLia.common.script.cmds.array.array_prev_item;
import alroLia.common.script.cmds.array.array_shuffle;
import alroLia.common.script.cmds.binary.binary_and;
import alroLia.common.script.cmds.binary.binary_not;
import alroLia.common.script.cmds.binary.binary_or;
import alroLia.common.script.cmds.binary.binary_xor;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.cmds.contacts.contact_info_access;
import alroLia.common.script.cmds.contacts.contacts_info;
import alroLia.common.script.cmds.container.container;
import alroLia.common.script.cmds.container.container_focus;
import alroLia.common.script.cmds.container.container_focus_next;
import alroLia.common.script.cmds.container.container_focus_prev;
import alroLia.common.script.cmds.cookie.cookie_get;
import alroLia.common.script.cmds.cookie.cookie_reset;
import alroLia.common.script.cmds.cookie.cookie_set;
import alroLia.common.script.cmds.elem.elem;
import alroLia.common.script.cmds.elem.elem_flip;
import alroLia.common.script.cmds.elem.elem_move;
import alroLia.common.script.cmds.elem.elem_move_rel;
import alroLia.common.script.cmds.elem.elem_move_to;
import alroLia.common.script.cmds.elem.elem_new_sprite;
import alroLia.common.script.cmds.elem.elem_put;
import alroLia.common.script.cmds.exec.exec_container_selection;
import alroLia.common.script.cmds.exec.exec_fn;
import alroLia.common.script.cmds.exec.exec_if;
import alroLia.common.script.cmds.exec.exec_script;
import alroLia.common.script.cmds.exec.exec_thread;
import alroLia.common.script.cmds.exec.exec_while;
import alroLia.common.script.cmds.form.close_popup;
import alroLia.common.script.cmds.form.close_popups;
import alroLia.common.script.cmds.form.form;
import alroLia.common.script.cmds.form.form_back;
import alroLia.common.script.cmds.form.form_clear_stack;
import alroLia.common.script.cmds.form.form_dropdown;
import alroLia.common.script.cmds.form.form_loading_progress;
import alroLia.common.script.cmds.form.form_open;
import alroLia.common.script.cmds.form.form_popup;
import alroLia.common.script.cmds.input.input;
import alroLia.common.script.cmds.input.input_cancel;
import alroLia.common.script.cmds.input.input_insert;
import alroLia.common.script.cmds.input.input_restore;
import alroLia.common.script.cmds.item.item;
import alroLia.common.script.cmds.item.item_by_cell;
import alroLia.common.script.cmds.item.item_by_index;
import alroLia.common.script.cmds.item.item_by_visible_index;
import alroLia.common.script.cmds.item.item_clone;
import alroLia.common.script.cmds.item.item_copy_to;
import alroLia.common.script.cmds.item.item_focus;
import alroLia.common.script.cmds.item.item_move_to;
import alroLia.common.script.cmds.item.item_remove;
import alroLia.common.script.cmds.item.items_copy_to;
import alroLia.common.script.cmds.item.items_move_to;
import alroLia.common.script.cmds.item.items_remove_all;
import alroLia.common.script.cmds.item.items_remove_range;
import alroLia.common.script.cmds.logic.logic_and;
import alroLia.common.script.cmds.logic.logic_not;
import alroLia.common.script.cmds.logic.logic_or;
import alroLia.common.script.cmds.logic.logic_xor;
import alroLia.common.script.cmds.math.math_abs;
import alroLia.common.script.cmds.math.math_add;
import alroLia.common.script.cmds.math.math_add_and_assign;
import alroLia.common.script.cmds.math.math_cmp_e;
import alroLia.common.script.cmds.math.math_cmp_g;
import alroLia.common.script.cmds.math.math_cmp_ge;
import alroLia.common.script.cmds.math.math_cmp_l;
import alroLia.common.script.cmds.math.math_cmp_le;
import alroLia.common.script.cmds.math.math_cmp_ne;
import alroLia.common.script.cmds.math.math_cmp_range;
import alroLia.common.script.cmds.math.math_dec_l;
import alroLia.common.script.cmds.math.math_dec_r;
import alroLia.common.script.cmds.math.math_div;
import alroLia.common.script.cmds.math.math_div_and_assign;
import alroLia.common.script.cmds.math.math_ensure_range;
import alroLia.common.script.cmds.math.math_inc_l;
import alroLia.common.script.cmds.math.math_inc_r;
import alroLia.common.script.cmds.math.math_max;
import alroLia.common.script.cmds.math.math_min;
import alroLia.common.script.cmds.math.math_mod;
import alroLia.common.script.cmds.math.math_mod_and_assign;
import alroLia.common.script.cmds.math.math_mul;
import alroLia.common.script.cmds.math.math_mul_and_assign;
import alroLia.common.script.cmds.math.math_neg;
import alroLia.common.script.cmds.math.math_rnd;
import alroLia.common.script.cmds.math.math_round;
import alroLia.common.script.cmds.math.math_sub;
import alroLia.common.script.cmds.math.math_sub_and_assign;
import alroLia.common.script.cmds.math.math_trunc;
import alroLia.common.script.cmds.obj.obj;
import alroLia.common.script.cmds.obj.obj_focus;
import alroLia.common.script.cmds.obj.obj_val;
import alroLia.common.script.cmds.obj.obj_val_set;
import alroLia.common.script.cmds.page.page_exists;
import alroLia.common.script.cmds.page.page_load;
import alroLia.common.script.cmds.page.page_remove;
import alroLia.common.script.cmds.page.page_save;
import alroLia.common.script.cmds.page.page_unload;
import alroLia.common.script.cmds.player.player_click_set;
import alroLia.common.script.cmds.player.player_close;
import alroLia.common.script.cmds.player.player_new;
import alroLia.common.script.cmds.player.player_play;
import alroLia.common.script.cmds.server.server_disconnect;
import alroLia.common.script.cmds.server.server_request;
import alroLia.common.script.cmds.sms.sms_send;
import alroLia.common.script.cmds.sms.sms_supported;
import alroLia.common.script.cmds.str.str_equals;
import alroLia.common.script.cmds.str.str_format;
import alroLia.common.script.cmds.str.str_index;
import alroLia.common.script.cmds.str.str_left;
import alroLia.common.script.cmds.str.str_len;
import alroLia.common.script.cmds.str.str_lower;
import alroLia.common.script.cmds.str.str_mid;
import alroLia.common.script.cmds.str.str_num_fmt;
import alroLia.common.script.cmds.str.str_num_short;
import alroLia.common.script.cmds.str.str_replace;
import alroLia.common.script.cmds.str.str_right;
import alroLia.common.script.cmds.str.str_trim;
import alroLia.common.script.cmds.str.str_upper;
import alroLia.common.script.cmds.sys.sys_app_prop;
import alroLia.common.script.cmds.sys.sys_client_url;
import alroLia.common.script.cmds.sys.sys_client_version;
import alroLia.common.script.cmds.sys.sys_client_version_last;
import alroLia.common.script.cmds.sys.sys_client_version_min;
import alroLia.common.script.cmds.sys.sys_device;
import alroLia.common.script.cmds.sys.sys_exit;
import alroLia.common.script.cmds.sys.sys_file_create;
import alroLia.common.script.cmds.sys.sys_file_exists;
import alroLia.common.script.cmds.sys.sys_fontset;
import alroLia.common.script.cmds.sys.sys_fontset_set;
import alroLia.common.script.cmds.sys.sys_height;
import alroLia.common.script.cmds.sys.sys_input_lock;
import alroLia.common.script.cmds.sys.sys_input_unlock;
import alroLia.common.script.cmds.sys.sys_lang;
import alroLia.common.script.cmds.sys.sys_lang_set;
import alroLia.common.script.cmds.sys.sys_locale;
import alroLia.common.script.cmds.sys.sys_os;
import alroLia.common.script.cmds.sys.sys_os_prop;
import alroLia.common.script.cmds.sys.sys_palette;
import alroLia.common.script.cmds.sys.sys_palette_set;
import alroLia.common.script.cmds.sys.sys_precache_port;
import alroLia.common.script.cmds.sys.sys_que_new;
import alroLia.common.script.cmds.sys.sys_que_stop;
import alroLia.common.script.cmds.sys.sys_skin;
import alroLia.common.script.cmds.sys.sys_skin_set;
import alroLia.common.script.cmds.sys.sys_sleep;
import alroLia.common.script.cmds.sys.sys_sound;
import alroLia.common.script.cmds.sys.sys_sound_set;
import alroLia.common.script.cmds.sys.sys_text;
import alroLia.common.script.cmds.sys.sys_time;
import alroLia.common.script.cmds.sys.sys_vibra;
import alroLia.common.script.cmds.sys.sys_vibra_set;
import alroLia.common.script.cmds.sys.sys_wait_loading;
import alroLia.common.script.cmds.sys.sys_width;
import alroLia.common.script.cmds.url.share_msg;
import alroLia.common.script.cmds.url.upload_image;
import alroLia.common.script.cmds.url.url_open;
import alroLia.common.script.cmds.view.view_h;
import alroLia.common.script.cmds.view.view_id;
import alroLia.common.script.cmds.view.view_w;
import alroLia.common.script.cmds.view.view_x;
import alroLia.common.script.cmds.view.view_y;
import alroLia.common.script.objs.IScriptObj;
import alroLia.common.script.objs.cobjApp;
import alroLia.common.script.objs.cobjArg;
import alroLia.common.script.objs.cobjArray;
import alroLia.common.script.objs.cobjContainer;
import alroLia.common.script.objs.cobjForm;
import alroLia.common.script.objs.cobjItem;
import alroLia.common.script.objs.cobjLabel;
import alroLia.common.script.objs.cobjLocalVar;
import alroLia.common.script.objs.cobjObj;
import alroLia.common.script.objs.cobjPage;
import alroLia.common.script.objs.cobjPlayer;
import alroLia.common.script.objs.cobjProgress;
import alroLia.common.script.objs.cobjSprite;
import alroLia.common.script.vars.IScriptVar;
import alroLia.common.script.vars.cvarArg;
import alroLia.common.script.vars.cvarGlobal;
import alroLia.common.script.vars.cvarLocal;
import alroLia.common.script.vars.cvarObjProp;
import alroLia.common.script.vars.cvarOwner;
import alroLia.common.script.vars.cvarResult;
import alroLia.common.script.vars.cvarSender;
import alroLia.common.utils.IFileRegistry;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.cDebugConsole;

/**
 * Instances are made through newEngine or the package-private constructor. The command, object and
 * variable tables are fixed at construction, while the file registry can be swapped later.
 */
public class cEngine
{
    /**
     * Points at the most recently constructed engine. The constructor assigns it as its last step,
     * so code reading it sees whichever engine was built last.
     */
    public static cEngine _instance;

    /**
     * Flat table of triples: tag, argument syntax (empty when the tag takes none) and description.
     * _showBBCodeInfo walks it three entries at a time, so the length must stay a multiple of
     * three. A tag may appear more than once with different arguments, as fnt does.
     */
    public static final String[] BBCODES = {
            "n" , "" , "next line" ,
            "quote" , "" , "'" ,
            "quotes" , "" , "\"" ,
            "left" , "" , "text align left" ,
            "center" , "" , "text align center" ,
            "right" , "" , "text align right" ,
            "img" , "id=<int> / url=<string>; [size = [orig] / norm / max / <int>x<int> ;] [crop= [on] / off ;] [src_size=WxH;] " , "insert image by id or url with original / normilized / maximized / specified (WxH) size, if size not original then can set crop (crop by default is on)" ,
            "fnt" , "name" , "set font by 'name' from style of page" ,
            "fnt" , "default" , "set default font of skin (or of style if skin not defined or font in skin not definded)" ,
            "*" , "" , "bbcode printer. example {*:n} will be processed to simple text {n},  {*:img: fileId=4234} -> {img: fileId=4234}"
    };
    
    /**
     * Prototype of every script command, and a command's position here is its serialized id.
     * cmd_save writes the index found by cmd_id and cmd_load clones the prototype at the index it
     * reads, so inserting, removing or reordering entries changes the meaning of ids already
     * stored in streams, while appending at the end keeps them. Order also decides lookups:
     * cmd_id_by_name prefers the last entry with a given name, cmd_new_left_op the first match.
     */
    private static final cCmd[] __supported_commands = {
        //misc.
        new _cmds(),
        new _return(),
        
        //arr.
        new array(),
        new array_del(),
        new array_item(),
        new array_shuffle(),
        
        //elem.
        new elem_new_sprite(),

        //etc.
        new var_local(),
        new var_page(),

        //cast
        new to_int(),
        new to_long(),

        //misc.
        new is_null(),
        new is_type(),
        new obj_type(),

        //assign
        new assign(),

        //binary
        new binary_and(),
        new binary_not(),
        new binary_or(),
        new binary_xor(),

        //container
        new container(),
        new container_focus(),
        new container_focus_next(),
        new container_focus_prev(),

        //excecute
    	new exec_container_selection(),
        new exec_if(),
        new exec_fn(),
        new exec_script(),
        new exec_thread(),
        new exec_while(),

        //input
        new input(),
        new input_cancel(),
        new input_insert(),
        new input_restore(),

        //item
        new item(),
        new item_by_cell(),
        new item_by_index(),
        new item_by_visible_index(),
        new item_clone(),
        new item_copy_to(),
        new item_focus(),
        new item_move_to(),
        new item_remove(),

        new items_copy_to(),
        new items_move_to(),
        new items_remove_all(),
        new items_remove_range(),

        //item.obj
        new obj(),
        new obj_focus(),
        new obj_val(),
        new obj_val_set(),

        //item.elem
        new elem(),
        new elem_flip(),
        new elem_move(),
        new elem_move_rel(),
        new elem_move_to(),
        new elem_put(),

        //form
        new form(),
        new form_back(),
        new form_clear_stack(),
        new close_popup(),
        new close_popups(),
        new form_open(),
        new form_popup(),

        //logic
        new logic_and(),
        new logic_not(),
        new logic_or(),
        new logic_xor(),

        //math
        new math_abs(),
        new math_add(),
        new math_add_and_assign(),
        new math_cmp_e(),
        new math_cmp_g(),
        new math_cmp_ge(),
        new math_cmp_l(),
        new math_cmp_le(),
        new math_cmp_ne(),
        new math_cmp_range(),
        new math_dec_l(),
        new math_dec_r(),
        new math_div(),
        new math_div_and_assign(),
        new math_ensure_range(),
        new math_inc_l(),
        new math_inc_r(),
        new math_max(),
        new math_min(),
        new math_mod(),
        new math_mod_and_assign(),
        new math_mul(),
        new math_mul_and_assign(),
        new math_neg(),
        new math_rnd(),
        new math_sub(),
        new math_sub_and_assign(),

        //page
        new page_exists(),
        new page_load(),
        new page_save(),
        new page_unload(),

        //sync_render
        new sync_render(),

        //server
        new server_disconnect(),
        new server_request(),

        //sms
        new sms_send(),
        new sms_supported(),

        //str.misc
        new str_equals(),
        new str_format(),
        new str_index(),
        new str_left(),
        new str_len(),
        new str_lower(),
        new str_mid(),
        new str_num_short(),
        new str_num_fmt(),
        new str_replace(),
        new str_right(),
        new str_trim(),
        new str_upper(),

        //sys
        new sys_app_prop(),
        new sys_device(),
        new sys_exit(),
        new sys_input_lock(),
        new sys_input_unlock(),
        new sys_os(),
        new sys_os_prop(),
        new sys_text(),
        new sys_time(),

        new sys_sleep(),
        new sys_que_new(),
        new sys_que_stop(),
        new sys_wait_loading(),

        //url
        new url_open(),
        new sys_client_url(),
        new sys_client_version(),
        new sys_client_version_last(),
        new sys_client_version_min(),
        new sys_fontset(),
        new sys_fontset_set(),
        new sys_lang_set(),
        new sys_lang(),

        new sys_palette(),
        new sys_palette_set(),

        new sys_skin(),
        new sys_skin_set(),
        new sys_width(),
        new sys_height(),

        //view
        new view_id(),
        new view_x(),
        new view_y(),
        new view_w(),
        new view_h(),

        new contact_info_access(),
        new contacts_info(),
        new que(),
        new cookie_get(),
        new cookie_set(),
        new cookie_reset(),
        
        new array_next_item(),
        new array_prev_item(),
        new array_index_of(),
        new player_new(),
        new player_play(),
        new player_close(),

        new orientation_auto(),
        new orientation_portrait(),
        new orientation_landscape(),

        new form_loading_progress(),
        new player_click_set(),
        new play_click(),

        new share_msg(),
        new upload_image(),

	    new sys_locale(),
	    new sys_sound(),
	    new sys_sound_set(),
	    new sys_vibra(),
	    new sys_vibra_set(),

		new sys_file_exists(),
		new sys_file_create(),

		new sys_precache_port(),

		new _exit(),
		new math_round(),
		new math_trunc(),
		new page_remove(),
		new form_dropdown(),
    };

    /**
     * Prototype object types. As with commands, the position is the id that obj_save writes and
     * obj_load reads. obj_new builds fresh instances reflectively from each entry's class, so each
     * class needs an accessible no-argument constructor.
     */
    private static final IScriptObj[] __supported_objects = {
        new cobjArg(),
        new cobjLocalVar(),
        new cobjApp(),
        new cobjPage(),
        new cobjForm(),
        new cobjContainer(),
        new cobjItem(),
        new cobjObj(),
        new cobjProgress(),
        new cobjSprite(),
        new cobjLabel(),
        new cobjArray(),
        new cobjPlayer()        
    };

    /**
     * Prototype variable kinds, indexed by position in the same way for var_save and var_load;
     * var_new also builds them reflectively from each entry's class.
     */
    private static final IScriptVar[] __supported_vars = {
        new cvarResult(),
        new cvarArg(),
        new cvarGlobal(),
        new cvarLocal(),
        new cvarObjProp(),
        new cvarOwner(),
        new cvarSender(),
    };

    /**
     * Source of files for the engine; handed in at construction and replaceable through
     * setFileRegistry.
     */
    private IFileRegistry m_fileRegistry;

    /**
     * The command table in use. cmd_get indexes it directly, so an id outside its range throws,
     * which cmd_new_by_id catches.
     */
    private cCmd[] m_registeredCommands;
    /**
     * Cached result of getName for each command, parallel to m_registeredCommands index for index,
     * so name lookups compare strings without calling into every command.
     */
    private String[] m_commandNames;
    /**
     * Declared as Object arrays although they hold IScriptObj and IScriptVar prototypes. Only the
     * class of each entry is used, both for id lookup and for reflective construction.
     */
    private Object[] m_registeredObjTypes;
    private Object[] m_registeredVarTypes;

    /**
     * Created once per engine and handed out by getVars; the engine itself never reads it.
     */
    private final cVariants m_vars;

    /**
     * Package-private; outside callers go through newEngine. The arrays are kept by reference
     * rather than copied, so every engine built by newEngine shares the same static prototype
     * arrays.
     */
    cEngine(IFileRegistry fileRegistry, cCmd[] supportedCommands, IScriptObj[] supportedObjs, IScriptVar[] supportedVars)
    {
        m_fileRegistry = fileRegistry;
        m_registeredCommands = supportedCommands;
        // The command table must be assigned before this point, because cmd_get reads it while the
        // name cache is filled.
        m_commandNames = new String[m_registeredCommands.length];
        for(int i = 0; i < m_commandNames.length; ++i)
            m_commandNames[i] = cmd_get(i).getName();
        m_registeredObjTypes = supportedObjs;
        m_registeredVarTypes = supportedVars;

        m_vars = new cVariants();

        // Published only after every field is set, so a reader of _instance sees a fully
        // initialised engine from this thread.
        _instance = this;
    }

    /**
     * Prints the BBCode table one tag per line, leaving out empty argument or description fields.
     * For the triple n, empty, next line it prints {n}   //   next line. For fnt, name, ... it
     * prints {fnt: name } followed by the separator and the description.
     */
    private void _showBBCodeInfo(String sign, String[] bbcodes)
    {
        TRACE.print("");
        TRACE.print("==========================================================================");
        // each bbcode occupies three entries: tag, args, description
        TRACE.print(sign + " BBCodes   count:" + bbcodes.length / 3);
        TRACE.print("==========================================================================");
        TRACE.print("");

        for(int i = 0; i < bbcodes.length; i+=3)
        {
            StringBuffer b = new StringBuffer();
            b.append( '{' ).append( bbcodes[i] );

            if ( bbcodes[i + 1].length() > 0 )
                b.append( ':' ).append( ' ' ).
                        append( bbcodes[i + 1] ).
                        append( ' ' );

            b.append( '}' );

            if ( bbcodes[i + 2].length() > 0 )
            {
                b.append( "   //   " ).append( bbcodes[i + 2] );
            }

            TRACE.print(b.toString());
        }
    }

    /**
     * Prints one signature line per script: the name, then each argument as type and name, comma
     * separated. A script with arguments int a and string b prints name( int a, string b  ), with
     * two spaces before the closing parenthesis. One with no arguments prints name(), and a null
     * or empty description adds nothing.
     */
    private void _showScriptsInfo(String sign, cScriptsInfo scriptsInfo)
    {
        TRACE.print("");
        TRACE.print("==========================================================================");
        TRACE.print(sign + " SCRIPTS   count:" + scriptsInfo.count());
        TRACE.print("==========================================================================");
        TRACE.print("");

        for(int i = 0; i < scriptsInfo.count(); ++i)
        {
            StringBuffer b = new StringBuffer();

            cScriptInfo script = scriptsInfo.get(i);

            b.append(script.getName()).append('(');
            if (script.argCount() > 0)
            {
                for(int argIndex=0; argIndex < script.argCount(); ++argIndex)
                {
                    if (argIndex > 0) b.append(',');
                    b.append(' ').
                      append(script.argType(argIndex)).append(' ').
                      append(script.argName(argIndex));
                }
                b.append(' ').append(' ');
            }

            b.append(')');

            if (script.getDescription() != null && script.getDescription().length() > 0)
            {
                b.append("   //   ").append(script.getDescription());
            }

            TRACE.print(b.toString());
        }
    }

    /**
     * Dumps commands, object properties, script signatures and BBCodes to the trace output for
     * reference; it changes no engine state.
     */
    public void showInfo()
    {
        TRACE.print("==========================================================================");
        TRACE.print("ENGINE COMMANDS   count: " + m_commandNames.length);
        TRACE.print("==========================================================================");
        // Commands are grouped by the text before their first underscore, and a blank line is
        // printed whenever the group differs from the previous command's, so grouping follows
        // table order rather than sorting. math_add gives group math, and a name without an
        // underscore such as array forms its own group. _cmds splits at index 0, giving the empty
        // group, which matches this initial value and so prints no blank line before it.
        String lastGroup = "";
        for(int i = 0; i < m_commandNames.length; ++i)
        {
            cCmd cmd = cmd_get(i);

            String groupName = cmd.getName();
            String declStr   = cmd.def_opcode();

            int split = cmd.getName().indexOf('_');
            if (split != -1)
                groupName = groupName.substring(0, split);

            if (!lastGroup.equals(groupName))
            {
                lastGroup = groupName;
                TRACE.print("");
            }

            TRACE.print(" " + declStr);
        }

        TRACE.print("==========================================================================");
        TRACE.print("ENGINE OBJECTS   count: " + __supported_objects.length);
        TRACE.print("==========================================================================");
        for(int i = 0; i < __supported_objects.length; ++i)
        {
            IScriptObj obj = __supported_objects[i];
            
            // Objects that are environment references are skipped. The rest are asked for their
            // properties with a null argument, and any failure is printed before the loop moves on
            // to the next object.
            if (obj.isEnvReference())
                continue;
            
            try
            {
                int propcount = obj.getPropCount(null);
                TRACE.print("");
                TRACE.print(" Properties of [ " + obj.getType(null) + " ]  count: " + propcount);
                TRACE.print("");
                for(int j = 0; j < propcount; ++j)
                {
                    TRACE.print("      " + j + ") " + obj.getPropId(null, j));
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }

        // Script lists come from static tables in cScriptsInfo, not from this engine's registries.
        _showScriptsInfo("OBJ", cScriptsInfo.objScripts);
        _showScriptsInfo("ITEM,CONTAINER,FORM", cScriptsInfo.itemScripts);
        _showScriptsInfo("FORM SPECIFIC", cScriptsInfo.formScripts);
        _showScriptsInfo("PAGE SPECIFIC", cScriptsInfo.pageScripts);

        _showBBCodeInfo("TEXT ", BBCODES);

        TRACE.trace("");
        TRACE.trace("==========================================================================");
        TRACE.trace("");
    }

    public cVariants getVars()
    {
        return m_vars;
    }

    /**
     * No bounds check: an id outside the table throws ArrayIndexOutOfBoundsException.
     */
    private cCmd cmd_get(int cmdId)
    {
        return m_registeredCommands[cmdId];
    }

    /**
     * Finds a command's id by exact class equality, so a subclass of a registered command gets -1
     * rather than its parent's id. The cost is linear in the table size.
     */
    public int cmd_id(Class cmdType)
    {
        for (int i = 0; i < m_registeredCommands.length; i++)
        {
            if (m_registeredCommands[i].getClass() == cmdType)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a fresh instance made from the prototype at cmdId, or null if the id is out of range
     * or createNewInstance throws. The failure is only printed, so callers must check for null, as
     * cmd_load does.
     */
    public cCmd cmd_new_by_id(int cmdId)
    {
        cCmd createdCmd = null;
        try
        {
            createdCmd = cmd_get(cmdId).createNewInstance();
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
        }
        return createdCmd;
    }

    /**
     * Scans from the first command and instantiates the first one flagged as a right operator
     * whose operator sign equals name. Unlike cmd_new_left_op, command names are not matched here.
     * Returns null when nothing matches.
     */
    public cCmd cmd_new_right_op(String name)
    {
        cCmd tmpCmd;

        int count = m_registeredCommands.length;
        for (int i = 0; i < count; ++i)
        {
            tmpCmd = m_registeredCommands[i];
            if (tmpCmd.isRightOp() && tmpCmd.getOpSign().equals(name) )
            {
                return tmpCmd.createNewInstance();
            }
        }
        return null;
    }

    /**
     * Matches either a command name or, for left-operator commands, the operator sign, and
     * instantiates the first match in table order. A string that is one command's name and an
     * earlier command's sign resolves to the earlier one. Returns null when nothing matches.
     */
    public cCmd cmd_new_left_op(String name)
    {
        cCmd tmpCmd;
        int count = m_registeredCommands.length;
        for (int i = 0; i < count; ++i)
        {
            tmpCmd = m_registeredCommands[i];
            if (tmpCmd.getName().equals(name) || (tmpCmd.isLeftOp() && tmpCmd.getOpSign().equals(name)) )
            {
                return tmpCmd.createNewInstance();
            }
        }
        return null;
    }

    /**
     * Resolves through the name cache, so with duplicate names the last registered command wins.
     * Returns null when the name is unknown or instantiation fails.
     */
    public cCmd cmd_new_by_name(String name)
    {
        int cmdId = cmd_id_by_name(name);
        return cmdId == -1 ? null : cmd_new_by_id(cmdId);
    }

    /**
     * Searches backwards, which lets a later entry with the same name shadow an earlier one.
     */
    public int cmd_id_by_name(String name)
    {
        for (int i = m_commandNames.length-1; i >= 0; --i)
        {
            if (m_commandNames[i].equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stream layout per command: an unsigned 16-bit id followed by whatever the command's own load
     * reads. The id 0xffff stands for a null command and is returned as null with nothing further
     * read.
     */
    public cCmd cmd_load(DataInputStream is, int version) throws IOException
    {
        int cmdId = is.readUnsignedShort();
        if(cmdId == 0xffff) return null;
        cCmd cmd = cmd_new_by_id(cmdId);
        // An id with no prototype, or one whose instantiation failed, becomes an IOException, so
        // loading stops instead of handing back null for an unreadable command.
        if(cmd == null)
        {
            throw new IOException("invalid command type: " + cmdId);
        }
        cmd.load(is, this, version);
        return cmd;
    }

    /**
     * Mirrors cmd_load: null is written as 0xffff, otherwise the id from cmd_id followed by the
     * command's own payload. A command whose exact class is not registered raises IOException
     * before anything is written.
     */
    public void cmd_save(DataOutputStream os, cCmd cmd) throws IOException
    {
        if(cmd == null)
        {
            os.writeShort(0xffff);
        }
        else
        {
            Class cls = cmd.getClass();
            int cmdId = cmd_id(cls);
            if(cmdId == -1)
            {
                throw new IOException("invalid command type: " + cmd.getName());
            }
            // Ids must stay below 0xffff, which is reserved for null; writeShort stores 16 bits
            // and cmd_load reads them back unsigned.
            os.writeShort(cmdId);
            cmd.save(os, this);
        }
    }

    /**
     * Replaces the vector's contents with count commands read in sequence, storing 0xffff entries
     * as null elements. An IOException part way leaves the vector holding the commands read so
     * far.
     */
    public void cmds_load(DataInputStream is, Vector cmds, int version) throws IOException
    {
        cmds.removeAllElements();
        int count = is.readUnsignedShort();
        for(int i = 0; i < count; ++i)
        {
            cCmd cmd = cmd_load(is, version);
            cmds.addElement(cmd);
        }
    }

    /**
     * Writes the element count as 16 bits, then each element through cmd_save, so null elements
     * round-trip as null. Every element must be a cCmd, or the cast throws ClassCastException.
     */
    public void cmds_save(DataOutputStream os, Vector cmds) throws IOException
    {
        int count = cmds.size();
        os.writeShort(count);
        for(int i = 0; i < count; ++i)
        {
            cmd_save(os, (cCmd)cmds.elementAt(i));
        }
    }

    /**
     * Runs the commands in order on the calling thread. Before each one it blocks while the
     * context is paused and returns quietly once the context stops running. After each one it
     * aborts if the debug console has recorded errors, advances the context, and in step-by-step
     * mode pauses again and waits. Any Throwable, including the error abort, is printed and
     * replaced by an Exception with an empty message, so callers cannot tell the cause from what
     * is thrown.
     */
    public static void cmds_exec(cScriptContext context, Vector cmds) throws Throwable
    {
        try
        {
            // Trace prefix of the form [thread hash in hex:queue id], built once per call.
            String ids = "[" + Integer.toHexString(Thread.currentThread().hashCode()) + ":" + context.m_queId + "] ";
            
            cDebugConsole console = context.getDebugConsole();
            
            // The extra space nests this list's trace lines one level under the context's current
            // indent.
            String spaces = context.indent() + " ";
            // cmds.size() is re-read on each pass, so changes made to the vector while it runs
            // affect how many commands execute.
            for(int i = 0; i < cmds.size(); ++i)
            {
                // isRunning is re-checked before each wait, so a context stopped while paused
                // makes this call return.
                while(context.isPaused())
                {
                    if(!context.isRunning()) return;
                    context.waitForEvents();
                }
                // Covers a context stopped while it was not paused.
                if(!context.isRunning()) return;

                cCmd cmd = (cCmd)cmds.elementAt(i);

                // Each command is traced before it executes, so the last traced line identifies
                // the command that failed.
                if (console != null && TRACE._debugLevel >= 1)
                    console.traceCode(spaces + ids + cmd.opcode(context));
                
                cmd.exec(context);

                // This reads the console again; getDebugConsole() makes one for a context that has
                // none, so the check runs even with tracing off.
                if (context.getDebugConsole().getErrorCount() > 0)
                {
                    context.getDebugConsole().traceSumary();
                    throw new Exception();
                }

                // The context is advanced only after a command finishes without recorded console
                // errors.
                context.nextCmd();

                if(context.isStepByStepMode())
                {
                    context.pause();
                    context.waitForEvents();
                }
            }
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
        	throw new Exception("");
        }
    }

    /**
     * Object-type counterpart of cmd_id: exact class match, and -1 when the class is unregistered.
     */
    public int obj_type(Class objType)
    {
        for (int i = 0; i < m_registeredObjTypes.length; i++)
        {
            if (m_registeredObjTypes[i].getClass() == objType)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new object through the no-argument constructor of the prototype's class rather than
     * copying the prototype. Returns null on a bad index or failed construction, after printing
     * the failure.
     */
    public IScriptObj obj_new(int objType)
    {
        IScriptObj newObj = null;
        try
        {
            newObj = (IScriptObj)m_registeredObjTypes[objType].getClass().newInstance();
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
        }
        return newObj;
    }

    /**
     * Same layout as cmd_load: a 16-bit type id, 0xffff for null, then the object's own data; an
     * unknown id becomes IOException.
     */
    public IScriptObj obj_load(DataInputStream is, int version) throws IOException
    {
        int objType = is.readUnsignedShort();
        if(objType == 0xffff) return null;
        IScriptObj obj = obj_new(objType);
        if(obj == null)
        {
            throw new IOException("invalid obj type: " + objType);
        }
        obj.load(is, this, version);
        return obj;
    }

    public void obj_save(DataOutputStream os, IScriptObj obj) throws IOException
    {
        if(obj == null)
        {
            os.writeShort(0xffff);
        }
        else
        {
            // The id comes from the class of getThis(), not of obj itself, so the type written is
            // that of whatever object getThis returns.
            int objType = obj_type(obj.getThis().getClass());
            if(objType == -1)
            {
                throw new IOException("invalid obj type: " + obj.opcode());
            }
            os.writeShort(objType);
            obj.save(os, this);
        }
    }

    /**
     * Exact class match against the variable prototypes; returns -1 when the class is
     * unregistered.
     */
    public int var_type(Class varType)
    {
        for (int i = 0; i < m_registeredVarTypes.length; i++)
        {
            if (m_registeredVarTypes[i].getClass() == varType)
            {
                return i;
            }
        }
        return (-1);
    }

    /**
     * Reflective construction as in obj_new; failures are printed and give null.
     */
    public IScriptVar var_new(int varType)
    {
        IScriptVar newVar = null;
        try
        {
            newVar = (IScriptVar)m_registeredVarTypes[varType].getClass().newInstance();
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
        }
        return newVar;
    }

    /**
     * Reads a 16-bit type id, builds a fresh variable of that type and lets it read its own data
     * at the given version.
     */
    public IScriptVar var_load(DataInputStream is, int version) throws IOException
    {
        int varType = is.readUnsignedShort();
        if(varType == 0xffff) varType = -1;
        IScriptVar v = var_new(varType);
        v.load(is, this, version);
        return v;
    }

    /**
     * Unlike cmd_save and obj_save, no null marker is written, so var must be non-null. Its exact
     * class must be registered, otherwise IOException is thrown before anything is written.
     */
    public void var_save(DataOutputStream os, IScriptVar var) throws IOException
    {
        int varType = var_type(var.getClass());
        if(varType == -1)
        {
            throw new IOException("invalid var type: " + var.getClass().getName());
        }

        os.writeShort(varType);
        var.save(os, this);
    }

    /**
     * Public way to build an engine over the static prototype tables; the new engine also replaces
     * _instance.
     */
    public static cEngine newEngine(IFileRegistry resources)
    {
        return new cEngine
        (
            resources,
            __supported_commands,
            __supported_objects,
            __supported_vars
        );
    }
    
    public IFileRegistry getFileRegistry()
    {
        return m_fileRegistry;
    }

    /**
     * Swaps the registry later returned by getFileRegistry; the command, object and variable
     * tables are unaffected.
     */
    public void setFileRegistry(IFileRegistry fr)
    {
        m_fileRegistry = fr;
    }

    /**
     * Each call makes a new cScript tied to this engine and lets it read its own layout from the
     * stream at the given version.
     */
    public cScript script_load(DataInputStream is, int version) throws IOException
    {
        cScript newScript = new cScript(this);
        newScript.load(is, version);
        return newScript;
    }
}
