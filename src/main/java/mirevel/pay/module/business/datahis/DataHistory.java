/*
 * Records table operations into a history. A static block loads, per table name, a flag string and
 * a record method from MDL_DATA_HIS_RULES, and sets up a file logger. recordData checks the
 * operation's flag character for the table and, if it is not '-', hands over to dataOperate.
 * dataOperate turns the input maps, or the rows now in the table, into history rows of operator,
 * time, table, operation and old/new text. It then calls doDaL, doData or doLog by name, which log
 * the rows, build INSERT text for MDL_DATA_HIS, or both; rules are read once at class load.
 */
package mirevel.pay.module.business.datahis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.log.Loggers;
import mirevel.log.MixedLogHandler;
import mirevel.log.TdFileHandler;
import mirevel.log.TdLogger;
import mirevel.pay.module.utils.datatext.DataLineText;
import mirevel.pay.module.utils.dynamicinvoke.Reflect;
import mirevel.pay.module.utils.sql.SQLManager;

@SuppressWarnings("rawtypes")
public class DataHistory {

    /**
     * 存放表名与{记录操作标志串,记录方法}的对应关系,
     * 标志串中某位置为'-'表示该操作不记录
     */
    private static final Map<String, String[]> operate = new HashMap<String,String[]>();
    /**
     * 存放操作与其在标志串中位置的对应关系
     */
    private static final Map<String,Integer> positions = new HashMap<String,Integer>();
    /**
     * Writes each entry to both trc/datahis.trc and log/datahis.log under the process's working
     * directory, through one mixed handler; only doLog uses it.
     */
    private static final TdLogger logger;

    static{
        // These are indexes into the flag string: with a flag of "IDSU-", index 4 (DEFINE) holds
        // '-', so define operations on that table are not recorded while the other four are.
        positions.put("INSERT", 0);
        positions.put("DELETE", 1);
        positions.put("SELECT", 2);
        positions.put("UPDATE", 3);
        positions.put("DEFINE", 4);
        // Only the first statement built for the rules table is run; each result row maps its
        // table name to {flag, method}, and a table listed twice keeps its last row.
        String[] sql = SQLManager.getSQLText("select", "MDL_DATA_HIS_RULES",
                "RECORD_TABLE_NAME/RECORD_OPERATION/RECORD_METHOD".split("/"), null);
        Map[] results=SQLManager.getSelect(sql[0]);
        for(Map<String,String> result:results){
            operate.put(result.get("RECORD_TABLE_NAME"),
                    new String[]{result.get("RECORD_OPERATION"),result.get("RECORD_METHOD")});
        }
        String root = System.getProperty("user.dir");
        String trcpath = root + "/trc/datahis.trc";
        String logpath = root + "/log/datahis.log";
        TdFileHandler trcHandler = new TdFileHandler(trcpath);
        TdFileHandler logHandler = new TdFileHandler(logpath);
        logger = new TdLogger("tds", Loggers.toLevel("1"), new MixedLogHandler(trcHandler, logHandler));
    }

    /**
     * 记录Map中存储的数据到MDL_DATA_HIS表
     * @param id={表名,操作} 如{"ARP_ACCT_PROFILE","INSERT"}
     * @param columns 可选字段,可为*,表示所有字段;记录操作标志串为delete时强制为*
     * @param keys 可选,根据表中的特殊key进行记录
     * @param data 不论何种方式处理前入参必须为Map<String,String>... 或Map[]
     * @return 返回记录语句或null,或报错
     */
    public static String[] recordData(String[] id,String[] columns,String[] keys, Map<String,String> ... data ){
        // id[1] must be one of the five names in positions, in any case. The flag string must also be
        // long enough to reach that name's position.
        String[] ops = operate.get(id[0]);
        // A flag string reading "delete" in any case forces all columns, so the history SELECTs
        // fetch whole rows; none of its letters is '-', so every operation is also recorded.
        if(ops != null && ops[0].toLowerCase().equals("delete")){
            columns = "*".split("/");
        }
        // Tables with no rule yield null; otherwise the character at the operation's position
        // decides, '-' returning null and anything else recording.
        if(ops != null && ops[0].charAt(positions.get(id[1].toUpperCase()))!='-'){
            return dataOperate(ops[1],id,columns,keys,data);
        }else{
            return null;
        }
    }

    /**
     * 调用记录数据的方法
     * @param recordMethod 存放调用的方法
     * @param data 需要传输的数据
     * @return 记录语句或null
     */
    private static String[] dataOperate(String recordMethod, String[] id,String[] columns,String[] keys,Map<String,String> ...data){
        String[] sql = null;
        List<Map<String,String>> l = new ArrayList<Map<String,String>>();
        try {
            // A rule row with no RECORD_METHOD records nothing and returns null.
            if(recordMethod!=null) {//如果表有match数据
                String operater = Etf.getChildValue("OperaterId");
                // Branches compare id[1] case-insensitively; each branch fills l with one map per
                // history row.
                if(id[1].toLowerCase().equals("select")){
                    // For select no query is run: each caller map itself becomes a DATA_HIS row.
                    for(Map<String, String> dataLine:data){
                        Map<String, String> tmp = new HashMap<String, String>();
                        tmp.put("OPERATER",operater);
                        // The time is read per row, so rows from one call can carry different
                        // seconds.
                        tmp.put("OPERATE_DATE",
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                                        format(System.currentTimeMillis()));
                        tmp.put("OPERATE_TABLE", id[0]);
                        tmp.put("OPERATE_METHOD", id[1]);
                        tmp.put("DATA_HIS", DataLineText.getText(dataLine));

                        l.add(tmp);
                    }
                }else if(id[1].toLowerCase().equals("delete")){
                    // For delete, the rows about to be removed are read back with SELECTs built
                    // from columns, keys and data and stored as DATA_HIS; this must happen before
                    // the delete runs, or nothing is found.
                    String[] hisqls = SQLManager.getSQLText("Select",id[0],columns,keys,data);
                    for(String hisql:hisqls){
                        Map<String,String>[] results = SQLManager.getSelect(hisql);
                        for(Map<String,String> dataLine:results){
                            Map<String, String> tmp = new HashMap<String, String>();
                            tmp.put("OPERATER",operater);
                            tmp.put("OPERATE_DATE",
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                                            format(System.currentTimeMillis()));
                            tmp.put("OPERATE_TABLE", id[0]);
                            tmp.put("OPERATE_METHOD", id[1]);
                            tmp.put("DATA_HIS", DataLineText.getText(dataLine));

                            l.add(tmp);
                        }
                    }
                }else if(id[1].toLowerCase().equals("insert")){
                    // For insert there is no old state, so each input map is stored as DATA_NOW.
                    for(Map<String, String> dataLine:data){
                        Map<String, String> tmp = new HashMap<String, String>();
                        tmp.put("OPERATER",operater);
                        tmp.put("OPERATE_DATE",
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                                        format(System.currentTimeMillis()));
                        tmp.put("OPERATE_TABLE", id[0]);
                        tmp.put("OPERATE_METHOD", id[1]);
                        tmp.put("DATA_NOW", DataLineText.getText(dataLine));

                        l.add(tmp);
                    }
                }else if(id[1].toLowerCase().equals("update")){
                    String[] hisqls = SQLManager.getSQLText("Select",id[0],columns,keys,data);
                    // Index i pairs each SELECT with data[i], giving its old rows the matching new
                    // map as DATA_NOW; this relies on getSQLText returning the statements in the
                    // same order as the maps.
                    for(int i=0;i<hisqls.length;i++){
                        String hisql = hisqls[i];
                        Map<String,String>[] results = SQLManager.getSelect(hisql);
                        for(Map<String,String> dataLine:results){
                            Map<String, String> tmp = new HashMap<String, String>();
                            tmp.put("OPERATER",operater);
                            tmp.put("OPERATE_DATE",
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                                            format(System.currentTimeMillis()));
                            tmp.put("OPERATE_TABLE", id[0]);
                            tmp.put("OPERATE_METHOD", id[1]);
                            tmp.put("DATA_HIS", DataLineText.getText(dataLine));
                            tmp.put("DATA_NOW",DataLineText.getText(data[i]));

                            l.add(tmp);
                        }
                    }

                }else if(id[1].toLowerCase().equals("define")){
                    // Define writes a single row whatever data holds, with DATA_NOW taken from the
                    // DefineSQL child of the current Etf context.
                    Map<String, String> tmp = new HashMap<String, String>();
                    tmp.put("OPERATER",operater);
                    tmp.put("OPERATE_DATE",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                                    format(System.currentTimeMillis()));
                    tmp.put("OPERATE_TABLE", id[0]);
                    tmp.put("OPERATE_METHOD", id[1]);
                    tmp.put("DATA_NOW", Etf.getChildValue("DefineSQL"));
                    l.add(tmp);
                }

                // The target name is "do" plus recordMethod, so a RECORD_METHOD of "DaL", "Data"
                // or "Log" reaches the private method with that suffix, called with 0 and the rows
                // as an array; its result is returned unchanged.
                sql = (String[]) Reflect.invoke(DataHistory.class,
                        "do"+recordMethod,0,l.toArray(new Map[0]));
            }
            return sql;

        } catch (Exception e) {
            // Any exception in the block, including SQL or lookup failures, ends here and is
            // rethrown unchecked with the method name in the message.
            Log.error(e,"找不到[%s]方法",recordMethod);
            throw new RuntimeException("找不到"+recordMethod+"方法",e);

        }
    }

    /**
      * 同时记录至日志和数据库
      * @param data 需要传输的数据
      * @return 记录语句
      */
    private static String[] doDaL(int num,Map<String,String>... data){
        // Logging runs first, so the entries are already written even if building the insert text
        // then fails.
        doLog(num,data);
        return doData(num,data);
    }
    /**
     * 记录至数据库
     * @param data 需要传输的数据
     * @return 记录语句
     */
    private static String[] doData(int num,Map<String, String>... data) {
        // Every row is mapped onto all six columns, although select and delete rows carry no
        // DATA_NOW and insert and define rows carry no DATA_HIS.
        return SQLManager.getSQLText("Insert","MDL_DATA_HIS",
                "OPERATER/OPERATE_DATE/OPERATE_TABLE/OPERATE_METHOD/DATA_HIS/DATA_NOW".split("/"),
                null,data);
    }

    /**
     * 仅记录至日志
     * @param data 需要传输的数据
     * @return null
     */
    private static String[] doLog(int num,Map<String, String>... data) {
        // Writes one info entry per row with fields separated by CRLF; a key the row lacks prints
        // as null.
        for(Map<String,String> tmp:data){
            logger.info("OPERATE_TABLE : "+tmp.get("OPERATE_TABLE")+"\r\n"
                    +"OPERATE_METHOD : "+tmp.get("OPERATE_METHOD")+"\r\n"
                    +"DATA_HIS : "+tmp.get("DATA_HIS")+"\r\n"
                    +"DATA_NOW : "+tmp.get("DATA_NOW")+"\r\n"
                    +"OPERATER : "+tmp.get("OPERATER")+"\r\n"
                    +"OPERATE_DATE : "+tmp.get("OPERATE_DATE"),new Object[]{});
        }
        // Returning null makes recordData return null for log-only tables, since there is no
        // statement to run.
        return null;
    }

}
