/*
 * Posts double-entry transactions to payment accounts (ARP_AC_PROFILE) and ledger subjects
 * (FCS_ACC_SUBJECT), reverses them, and applies deferred postings in daily batches. Acc and PubAcc
 * match each entry of an Etf data group to a template row in FCS_ACC_ENTRY, update balances under
 * "for update" row locks, and write one ACC_TCK_INF ticket per entry plus one TXN_LOG_INF row,
 * both table names suffixed by two characters of the ticket sequence. Deferred rows from PubAcc
 * (TCK_STS "0") and TdAcc (IS_ACT not "Y") are applied later by pubActBal, TdPubActBal and
 * subJectAcc. Every @Named method turns auto-commit off, returns 0 on success and -99 after a
 * rollback on any thrown error.
 */
package mirevel.pay.module.business.accounting;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.inject.Named;

import mirevel.annotations.Optional;
import mirevel.context.Context;
import mirevel.db.DBUtil;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.pay.module.utils.etfdata.EtfData;
import mirevel.pay.module.utils.md5.MD5Util;
import mirevel.pay.module.utils.sql.SQLManager;
import mirevel.pay.module.utils.sql.SQLMethod;

public class Accounting {
    
  //内部
  public static String  Txn_Org_Web = "000001";
  /**
   * Default TXN_ORG for PubAcc; PubAcc also uses that value as BR_NO when it looks up templates
   * and subjects, while Acc falls back to Txn_Org_Web instead.
   */
  public static String  Txn_Org_Card = "999999";
   /**
    * Posts NOTENUM entries from the data group GROUP_NAME (default "ACC_GROUP") for
    * TXN_COD/TXN_SUB_COD. Each entry is matched to its template by ACC_SEQ, posted to the payment
    * account when SUBJECT_FROM is 0, 1, 2, 5 or 6, then to its ledger subject and the subject's
    * rolled-up parents, and recorded as an ACC_TCK_INF row; one TXN_LOG_INF row closes the
    * transaction. When KEYCOL_NAME is given, each touched row must carry a keyed digest of its
    * balances under ACC_PASSWORD, and a fresh digest is written back with every update.
    */
   @Named("Acc")
   public static int Acc(@Named("TXN_COD")String TXN_COD,
                       @Named("TXN_SUB_COD")String TXN_SUB_COD,
                       @Named("NOTENUM")String NOTENUM,
                       @Named("TXN_TLR")String TXN_TLR,
                       @Optional @Named("TXN_ORG")String TXN_ORG,
                       @Optional @Named("GROUP_NAME")String GROUP_NAME,
                       @Optional @Named("KEYCOL_NAME")String KEYCOL_NAME,
                       @Optional @Named("ACC_PASSWORD")String ACC_PASSWORD)
   throws InterruptedException,ExecutionException
   {
     // NOTENUM is parsed before the try block, so a non-numeric value throws NumberFormatException
     // straight to the caller instead of ending as -99.
     int num = Integer.parseInt(NOTENUM);
	   // Without TXN_ORG, Txn_Org_Web is recorded as TXN_ORG_NO on every ticket and as TXN_ORG on
	   // the log row.
	   TXN_ORG = TXN_ORG==null?Txn_Org_Web:TXN_ORG;
     GROUP_NAME = GROUP_NAME==null?"ACC_GROUP":GROUP_NAME;
      // Each element is one entry's field map (ACC_SEQ, DR_CR_FLAG, TXN_AMT, PAY_AC_NO, CCY and so
      // on); the maps are enriched in place below and then inserted as ticket rows.
      Map<String, String>[] datas = EtfData.getEtfData(GROUP_NAME);
   	// 获取交易分录
     String sql = "select * from FCS_ACC_ENTRY where TXN_COD='"+TXN_COD.replace("'","''")+"' and TXN_SUB_COD='"+TXN_SUB_COD.replace("'","''")+"' order by ACC_SEQ";
     // Template rows come back ordered by ACC_SEQ, so maps[ACC_SEQ-1] below finds the right
     // template only when the template numbers run 1, 2, 3 with no gaps.
     Map<String,String>[] maps = getSelect(sql);
     
     // An unknown transaction code returns -17 before the entry count is compared, so a wrong code
     // with a wrong count still yields -17.
     if(maps.length==0){
       return -17;
     }
     // The number of entries in the data group must equal NOTENUM, otherwise -1 is returned and
     // nothing is read or written.
     if(datas.length != num){
       return -1;
     }
     // The sequence number is split three ways: characters 0-1 give the table suffix nd,
     // characters 2-9 give the yyyyMMdd accounting date, and the ticket number keeps everything
     // from character 4 on. For "01" followed by an eight-digit date and "000123", nd is "01",
     // date is those eight digits, and TCK_NO is the last six date digits plus "000123".
     String TCK_NO = Context.getInstance(TckNoService.class).getSeqNo();
     String nd = TCK_NO.substring(0,2);
     String date = TCK_NO.substring(2,10);
     TCK_NO = TCK_NO.substring(4);
     // dttm is wall-clock time, separate from the accounting date; its first eight characters
     // become LST_TX_DATE and the log row's TXN_DAT, the last six LST_TX_TIME and TXN_TIM.
     String dttm = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
     // D and C accumulate the debit and credit amounts of all entries; they must be equal at the
     // end unless TXN_COD is "888801".
     long D = 0;
     long C = 0;
     // Counters for auto-assigned entry numbers: the first auto-numbered debit gets 701 and the
     // next 702, while credits start at 901.
     int Dn = 701;
     int Cn = 901;
     
     Connection conn = null;
     Statement stmt = null;
     ResultSet rs = null;
     try {
       conn = Context.getInstance(DBUtil.class).getConnection();
       // With auto-commit off, all account, subject, ticket and log writes in this call share one
       // transaction, which the catch block rolls back when anything throws.
       conn.setAutoCommit(false);
       stmt = conn.createStatement();
       
       // Entries are handled in data-group order and each entry's updates are executed before the
       // next entry starts, so a later entry that reads the same account or subject sees the
       // balance left by earlier entries in this transaction.
       for (int i=0; i<num; ++i) {
         Log.info(D +" 借~贷  "+C+"  " +datas[i].get("DR_CR_FLAG") +datas[i].get("TXN_AMT"));
         Map<String,String> data = datas[i];
         
         //获取记账模板
         int ACC_SEQ = Integer.parseInt(data.get("ACC_SEQ"));
         // ACC_SEQ 3 selects maps[2]; a value of 0 or one larger than the template count throws
         // and the call ends as -99.
         Map<String,String> map = maps[ACC_SEQ-1];
         String subf = map.get("SUBJECT_FROM");
         String flag = data.get("DR_CR_FLAG");
         // The template's remark code is copied into the entry so it is stored on the ticket row.
         data.put("RMK_COD_INF",map.get("RMK_COD"));
         // TXN_AMT must be a whole number; a value such as "10.50" throws and ends as -99.
         long money = Long.parseLong(data.get("TXN_AMT"));
         
         // The entry's debit/credit flag must equal the template's; a mismatch returns -16 before
         // anything is written for this entry.
         if(!map.get("DR_CR_FLAG").equals(flag)){
           return -16;
         }
         
         // Only these subject sources touch a payment account; any other source skips straight to
         // the ledger-subject step.
         if (subf.equals("0")||subf.equals("1")||subf.equals("2")||subf.equals("5")||subf.equals("6")) {
           if (subf.equals("5")||subf.equals("6")) {   // 科目来源为5或6时，自动生成分录序号（借方从701、贷方从901起）
             if (flag.equals("D")) {
                 data.put("ACC_SEQ",Dn+"");
                 Dn++;
             } else {
                 data.put("ACC_SEQ",Cn+"");
                 Cn++;
             }
             // After numbering, source 5 is posted like source 1 (cash balance) and source 6 like
             // source 0 (CONS_AC_BAL).
             if (subf.equals("5")) {
                 subf = "1";
             } else {
                 subf = "0";
             }
         }
           // Entries with an account step always post to the template's subject, whatever
           // ACC_SUBJECT the entry carried.
           data.put("ACC_SUBJECT",map.get("SUBJECT"));
           //获取账户信息
           sql = "select * from ARP_AC_PROFILE where PAY_AC_NO='"+data.get("PAY_AC_NO")+"' for update";
           Log.info(sql);
           rs = stmt.executeQuery(sql);
           ResultSetMetaData rsmd = rs.getMetaData();
           List<Map<String,String>> PROFILEs = new ArrayList<Map<String,String>>();
           while (rs.next()) {
                  HashMap<String,String> dataLine = new HashMap<String,String>();
                  for(int j = 1;j <= rsmd.getColumnCount();j++) {
                      String value = rs.getString(j);
                      if (value != null) dataLine.put(rsmd.getColumnName(j),value.trim());
                  }
                  PROFILEs.add(dataLine);
           }
           // Both zero and several matching accounts return -2.
           if (PROFILEs.size()!=1) {
              return -2;
           }
           Map<String,String> PROFILE = PROFILEs.get(0);
           
           //双锁
           if (KEYCOL_NAME != null) {
               // The digest input is the cash, consumption and frozen balances joined by "|", for
               // example "1000|0|300"; it must equal the stored value in the column named
               // KEYCOL_NAME, otherwise -18.
               String str =PROFILE.get("CASH_AC_BAL").trim()+"|"+PROFILE.get("CONS_AC_BAL").trim()+"|"+PROFILE.get("FROZ_BALANCE").trim();
               if (!MD5Util.getKeyedDigest(str,ACC_PASSWORD).equals(PROFILE.get(KEYCOL_NAME))) {
                   return -18;
               }
           }
           // The account's branch becomes the entry's ACC_ORG_NO, which subJectAcc later groups
           // subject totals by.
           data.put("ACC_ORG_NO",PROFILE.get("BR_NO"));
           //账户状态
           if (!PROFILE.get("AC_STATUS").equals("0")) {
               return -3;
           }
           //币种
           if (!PROFILE.get("CCY").equals(data.get("CCY"))){
               return -10;
           }
           //更改账户信息
           //最新交易日期
           PROFILE.put("LST_TX_DATE", dttm.substring(0,8));
           //最新交易时间
           PROFILE.put("LST_TX_TIME", dttm.substring(8));
           // Source 0 moves CONS_AC_BAL, which may not go negative: a balance of 500 and a debit
           // of 600 give -100 and return -11. A flag other than D or C returns -8.
           if (subf.equals("0")) {
               long mny = Long.parseLong(PROFILE.get("CONS_AC_BAL"));
               //判断借贷
               if (flag.equals("D")) {
                   mny -= money;
               } else if (flag.equals("C")){
                   mny += money;
               } else {
                   return -8;
               }
               //判断账户余额
               if (mny<0){
                   return -11;
               }
               PROFILE.put("CONS_AC_BAL",mny+"");
           }else if (subf.equals("1")) {
               long mny = Long.parseLong(PROFILE.get("CASH_AC_BAL"));
               long mnyd = Long.parseLong(PROFILE.get("FROZ_BALANCE"));
               //判断借贷
               if (flag.equals("D")) {
                   mny -= money;
               } else if (flag.equals("C")){
                   mny += money;
               } else {
                   return -8;
               }
               //判断账户余额
               if (mny<mnyd){
                   return -12;
               }
               PROFILE.put("CASH_AC_BAL",mny+"");
           }else if (subf.equals("2")) {
               long mny = Long.parseLong(PROFILE.get("CASH_AC_BAL"));
               //判断借贷
               if (flag.equals("D")) {
                   mny -= money;
               } else if (flag.equals("C")){
                   mny += money;
               } else {
                   return -8;
               }
               //判断账户余额
               if (mny<0){
                   return -12;
               }
               PROFILE.put("CASH_AC_BAL",mny+"");
               //冻结
               long mnyd = Long.parseLong(PROFILE.get("FROZ_BALANCE"));
               //判断借贷
               if (flag.equals("D")) {
                   mnyd -= money;
               } else if (flag.equals("C")){
                   mnyd += money;
               } else {
                   return -8;
               }
               //判断账户余额
               if (mnyd<0){
                   return -13;
               }
               PROFILE.put("FROZ_BALANCE",mnyd+"");
           }
           // The digest is recomputed from the new balances; when KEYCOL_NAME is null it lands
           // under a null map key, which the update column list below leaves out.
           String str =PROFILE.get("CASH_AC_BAL").trim()+"|"+PROFILE.get("CONS_AC_BAL").trim()+"|"+PROFILE.get("FROZ_BALANCE").trim();
           PROFILE.put(KEYCOL_NAME,MD5Util.getKeyedDigest(str,ACC_PASSWORD));
           //更新账户表
           String keys = KEYCOL_NAME==null?"CASH_AC_BAL"+"/"+"CONS_AC_BAL"+"/"+"FROZ_BALANCE"+"/"+"LST_TX_DATE"+"/"+"LST_TX_TIME":"CASH_AC_BAL"+"/"+"CONS_AC_BAL"+"/"+"FROZ_BALANCE"+"/"+"LST_TX_DATE"+"/"+"LST_TX_TIME"+"/"+KEYCOL_NAME;
           String[] sqls = SQLManager.getSQLText("update", "ARP_AC_PROFILE",keys.split("/"), "PAY_AC_NO".split("/"), PROFILE);
           stmt.addBatch(sqls[0]);
           // ACC_NO_BAL on the ticket is the post-entry cash plus consumption balance, without
           // deducting the frozen amount.
           data.put("ACC_NO_BAL",Long.parseLong(PROFILE.get("CASH_AC_BAL"))+Long.parseLong(PROFILE.get("CONS_AC_BAL"))+"");
           // The batch holds only the statements added since the last executeBatch; a count of
           // zero or below, from no matching row or a driver reporting SUCCESS_NO_INFO, returns
           // -15.
           int[] ans = stmt.executeBatch();
           for(int r = 0;r<ans.length;r++) {
             if (ans[r]<=0) {
               return -15;
             }
           }
         }
         // 封锁起账
         if (subf.equals("7")){
           if (flag.equals("D")) {
             data.put("ACC_SEQ",Dn+"");
             Dn++;
         } else {
             data.put("ACC_SEQ",Cn+"");
             Cn++;
         }
           subf = "4";
         }
         //更改科目余额
         data.put("TXN_ORG_NO",TXN_ORG);
         // For every source except 4, including 7 after conversion, the template subject replaces
         // whatever ACC_SUBJECT the entry carried.
         if (!subf.equals("4")) {
           data.put("ACC_SUBJECT",map.get("SUBJECT"));
         }
         // Rolls the subject code up its hierarchy: pass -1 posts the code as given, pass 0
         // replaces everything from character 6 with "0000", pass 1 everything from character 4
         // with "000000". "1002010101" posts to 1002010101, 1002010000 and 1002000000, while
         // "1002000000" is posted once because both parent forms equal it and are skipped. A code
         // shorter than six characters throws and ends as -99.
         int[] subFlag = {6,4};
         String[] subRcg = {"0000","000000"};
         String dataSub = data.get("ACC_SUBJECT");
         for (int k=-1; k<subFlag.length; ++k){
           if (k!=-1){
             if (dataSub.substring(subFlag[k]).equals(subRcg[k])){
               continue;
             }
             dataSub = dataSub.substring(0, subFlag[k])+subRcg[k];
           }
           // The code is placed in the SQL unquoted and the lookup has no branch filter, so a code
           // present under several branches returns -4; the row stays locked for the rest of the
           // transaction.
           sql = "select * from FCS_ACC_SUBJECT where gl_code="+dataSub+" for update";
           Log.info(sql);
           // The previous result set is closed before rs is reused for the subject query.
           if (rs != null) rs.close();
           rs = stmt.executeQuery(sql);
           ResultSetMetaData rsmd = rs.getMetaData();
           List<Map<String,String>> SUBJECTs = new ArrayList<Map<String,String>>();
           while (rs.next()) {
                  HashMap<String,String> dataLine = new HashMap<String,String>();
                  for(int j = 1;j <= rsmd.getColumnCount();j++) {
                      String value = rs.getString(j);
                      if (value != null) dataLine.put(rsmd.getColumnName(j),value.trim());
                  }
                  SUBJECTs.add(dataLine);
           }
           if (SUBJECTs.size()!=1) {
              return -4;
           }
           Map<String,String> SUBJECT = SUBJECTs.get(0);
           
           //科目双锁
           if (KEYCOL_NAME != null) {
               // A subject's digest covers ACC_BAL alone; a mismatch returns -19.
               String str =SUBJECT.get("ACC_BAL").trim();
               if (!MD5Util.getKeyedDigest(str,ACC_PASSWORD).equals(SUBJECT.get(KEYCOL_NAME))) {
                   return -19;
               }
           }
           
           //校验公共账户账房编号
           if (!data.containsKey("ACC_ORG_NO")) {
               data.put("ACC_ORG_NO",Txn_Org_Web);
           }
           
           //是否挂二级账户
           if (k==-1) {
             if (SUBJECT.get("HAS_SL").equals("Y")){
               return -5;
             }
             if (SUBJECT.get("HAS_DL").equals("Y")){
               return -5;
             }
           }
           //会计日期
           if (SUBJECT.get("EFCT_DATE").compareTo(date)>0){
             return -6;
           }
           //失效日期
           if (SUBJECT.get("EXPIRED_DATE").compareTo(date)<=0){
             return -7;
           }
           // Debits subtract and credits add, so debit-nature subjects carry negative balances. D
           // and C are counted only on pass -1, so an amount that also reaches two parent subjects
           // is counted once.
           long acc_bal = Long.parseLong(SUBJECT.get("ACC_BAL"));
           //借贷判断
           if (flag.equals("D")) {
               if (k==-1) {
                 D += money;
             }
               acc_bal = acc_bal-money;
           } else if (flag.equals("C")){
               if (k==-1) {
                 C += money;
             }
               acc_bal = acc_bal+money;
           } else {
             return -8;
           }
           
           //判断余额方向是否正确
           if (SUBJECT.get("DEBIT_CREDIT").equals("D")&&acc_bal>0) {
             Log.error(SUBJECT.get("GL_NAME")+"科目余额不足");
             return -9;
           }
           if (SUBJECT.get("DEBIT_CREDIT").equals("C")&&acc_bal<0) {
             Log.error(SUBJECT.get("GL_NAME")+"科目余额不足");
             return -9;
           }
           
           //更新会计科目
           SUBJECT.put("ACC_BAL", acc_bal+"");
           SUBJECT.put("LAST_TXN_DATE", date);
           // As for accounts, the digest of the new balance is written only when KEYCOL_NAME names
           // a column.
           SUBJECT.put(KEYCOL_NAME,MD5Util.getKeyedDigest(acc_bal+"",ACC_PASSWORD));
           String columns = KEYCOL_NAME==null?"ACC_BAL"+"/"+"LAST_TXN_DATE":"ACC_BAL"+"/"+"LAST_TXN_DATE"+"/"+KEYCOL_NAME;
           // The update is keyed by GL_CODE alone, so it applies to every subject row with that
           // code.
           String keys="GL_CODE";
           String[] sqls = SQLManager.getSQLText("update", "FCS_ACC_SUBJECT", columns.split("/"), keys.split("/"), SUBJECT);
           stmt.addBatch(sqls[0]);
           
           int[] ans = stmt.executeBatch();
           for(int r = 0;r<ans.length;r++) {
             if (ans[r]<=0) {
               return -15;
             }
           }
         }
         
         // All entries share one TCK_NO, while TCK_SUB_NO copies ACC_SEQ, which may have been
         // replaced by an auto-assigned 7xx or 9xx number above.
         data.put("ACC_NO", data.get("PAY_AC_NO"));
         data.put("ACC_DAT", date);
         data.put("TCK_NO", TCK_NO);
         data.put("TCK_SUB_NO", data.get("ACC_SEQ"));
         long time = System.currentTimeMillis();
         data.put("TXN_DAT", new SimpleDateFormat("yyyyMMdd").format(time));
         data.put("TXN_TIM", new SimpleDateFormat("HHmmss").format(time));
         // The insert goes to the ticket table with suffix nd and is built from the enriched entry
         // map for the columns SQLMethod.getCols reports for that table.
         String[] sqls = SQLManager.getSQLText("insert", "ACC_TCK_INF"+nd, SQLMethod.getCols("ACC_TCK_INF"+nd), null, data);
         stmt.addBatch(sqls[0]);
         int[] ans = stmt.executeBatch();
         for(int r = 0;r<ans.length;r++) {
           if (ans[r]<=0) {
             return -15;
           }
         }
       }
       // The log row summarises the transaction: LOG_NO and TCK_NO both hold the ticket number and
       // TCK_SUM holds NOTENUM as passed.
       Map<String,String> inf = new HashMap<String,String>();
       inf.put("ACC_DAT",date);
       inf.put("LOG_NO",TCK_NO);
       inf.put("TXN_COD",TXN_COD);
       inf.put("TXN_SU_COD",TXN_SUB_COD);
       inf.put("TXN_DAT",dttm.substring(0, 8));
       inf.put("TXN_TIM",dttm.substring(8));
       inf.put("TXN_TLR",TXN_TLR);
       inf.put("TXN_ORG",TXN_ORG);
       inf.put("TCK_SUM",NOTENUM);
       inf.put("TCK_NO",TCK_NO);
       String[] sqls = SQLManager.getSQLText("insert", "TXN_LOG_INF"+nd, SQLMethod.getCols("TXN_LOG_INF"+nd), null, inf);
       stmt.addBatch(sqls[0]);
       Log.info(D+" 借~贷  "+C);
       // The balance check runs after the log insert is queued but before it executes, so an
       // unbalanced transaction returns -14 without the log row being inserted.
       if (!TXN_COD.equals("888801")) {
         if (D!=C) return -14;
       }
       int[] ans = stmt.executeBatch();
       for(int i = 0;i<ans.length;i++) {
         if (ans[i]<=0) {
           return -15;
         }
       }
       
       // On success the accounting date and log number are handed back through Etf.setChildValue
       // for later steps.
       Etf.setChildValue("ACC_DAT", date);
       Etf.setChildValue("LOG_NO", TCK_NO);
       
     }catch(Throwable t){
       // Every throwable, from parse errors to SQL failures, reaches this rollback; when
       // getConnection itself failed, conn is null and the inner catch absorbs the resulting
       // exception.
       try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
       Log.error(t,"记账产生错误");
       return  -99;
     }finally {
       try {
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
       }catch (Exception e){Log.ignore(e);}
     }
     return 0;
   }
   /**
    * Posts a transaction like Acc, with these differences: templates and subjects are also matched
    * on BR_NO = TXN_ORG (default Txn_Org_Card), account and subject lookups use prepared
    * statements, and each entry may carry TCK_STS. With TCK_STS "1" (the default) the account
    * balance changes at once; with "0" the account is only read and pubActBal applies the ticket
    * later. Subjects are checked but never updated here; subJectAcc applies their totals. The
    * caller may supply LOG_NO.
    */
   @Named("PubAcc")
   public static int PubAcc(@Named("TXN_COD")String TXN_COD,
       			     @Named("TXN_SUB_COD")String TXN_SUB_COD,
                       @Optional @Named("LOG_NO")String Log_No,
                       @Named("NOTENUM")String NOTENUM,
                       @Named("TXN_TLR")String TXN_TLR,
                       @Optional @Named("TXN_ORG")String TXN_ORG,
                       @Optional @Named("TXN_CHL")String TXN_CHL,
                       @Optional @Named("GROUP_NAME")String GROUP_NAME,
                       @Optional @Named("KEYCOL_NAME")String KEYCOL_NAME,
                       @Optional @Named("ACC_PASSWORD")String ACC_PASSWORD)
   {
     int num = Integer.parseInt(NOTENUM);
	   TXN_ORG = TXN_ORG==null?Txn_Org_Card:TXN_ORG;
     GROUP_NAME = GROUP_NAME==null?"ACC_GROUP":GROUP_NAME;
      // The raw Map array holds the same per-entry field maps as in Acc; each is read as a Map of
      // strings below.
      Map[] datas = EtfData.getEtfData(GROUP_NAME);
   	// 获取交易分录
     String sql = "select * from FCS_ACC_ENTRY where TXN_COD='"+TXN_COD.replace("'","''")+"' and TXN_SUB_COD='"+TXN_SUB_COD.replace("'","''")+"' and BR_NO='"+TXN_ORG.replace("'","''")+"' order by ACC_SEQ";
     Map[] maps = getSelect(sql);
     if(maps.length==0){
       return -17;
     }

     // The entry count check comes after the template check, as in Acc, so an unknown code wins
     // over a wrong count.
     if(datas.length != num){
       return -1;
     }
     String TCK_NO = Context.getInstance(TckNoService.class).getSeqNo();
     String nd = TCK_NO.substring(0,2);
     String date = TCK_NO.substring(2,10);
     TCK_NO = TCK_NO.substring(4);
     String dttm = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
     long D = 0;
     long C = 0;
     int Dn = 701;
     int Cn = 901;
     String TCK_STS = null;
     Connection conn = null;
     Statement stmt = null;
     ResultSet rs = null;
     try {
       conn = Context.getInstance(DBUtil.class).getConnection();
       conn.setAutoCommit(false);
       stmt = conn.createStatement();
       
       for (int i=0; i<num; ++i) {
         Log.info(D +" 借~贷  "+C+"  " +datas[i].get("DR_CR_FLAG") +"  "+datas[i].get("TXN_AMT"));
         Map<String,String> data = datas[i];
         // TCK_STS is read per entry; an entry without one counts as "1" (immediate posting).
         if (data.get("TCK_STS")!=null) TCK_STS = data.get("TCK_STS");
         else TCK_STS = "1";
         
         //获取记账模板
         int ACC_SEQ = Integer.parseInt(data.get("ACC_SEQ"));
         Map<String,String> map = maps[ACC_SEQ-1];
         String subf = map.get("SUBJECT_FROM");
         String flag = data.get("DR_CR_FLAG");
         data.put("RMK_COD_INF",map.get("RMK_COD"));
         long money = Long.parseLong(data.get("TXN_AMT"));

         if(!map.get("DR_CR_FLAG").equals(flag)){
           return -16;
         }
         //借贷合计
         if (flag.equals("D")) {
           D += money;
         } else if (flag.equals("C")||flag.equals("H")) {
           C += money;
         }
         if (subf.equals("0")||subf.equals("1")||subf.equals("2")||subf.equals("5")||subf.equals("6")) {
          if (subf.equals("5")||subf.equals("6")) {   // 科目来源为5或6时，自动生成分录序号（借方从701、贷方从901起）
            if (flag.equals("D")) {
                data.put("ACC_SEQ",Dn+"");
                Dn++;
            } else {
                data.put("ACC_SEQ",Cn+"");
                Cn++;
            }
            if (subf.equals("5")) {
                subf = "1";
            } else {
                subf = "0";
            }
        }
          data.put("ACC_SUBJECT",map.get("SUBJECT"));
          //获取账户信息
          if (TCK_STS.equals("0")) {
            sql = "select * from ARP_AC_PROFILE where PAY_AC_NO=?";
          } else {
            sql = "select * from ARP_AC_PROFILE where PAY_AC_NO=? for update";
          }
          Log.info(sql+":"+data.get("PAY_AC_NO"));
          List<Map<String,String>> PROFILEs = new ArrayList<Map<String,String>>();
          // A new prepared statement is used for each lookup and closed in the finally block,
          // including when -2 is returned.
          PreparedStatement stmts = null;
          try {
            stmts = conn.prepareStatement(sql);
            stmts.setString(1, data.get("PAY_AC_NO"));

            rs = stmts.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            while (rs.next()) {
                 HashMap<String,String> dataLine = new HashMap<String,String>();
                 for(int j = 1;j <= rsmd.getColumnCount();j++) {
                     String value = rs.getString(j);
                     if (value != null) dataLine.put(rsmd.getColumnName(j),value.trim());
                  }
                  PROFILEs.add(dataLine);
            }
            if (PROFILEs.size()!=1) {
                    return -2;
            }
          }finally {
            if (rs != null) rs.close();
            if (stmts != null) {stmts.close(); stmts=null;}
          }

          Map<String,String> PROFILE = PROFILEs.get(0);
          
          //双锁
          if (KEYCOL_NAME != null) {
              String str =PROFILE.get("CASH_AC_BAL").trim()+"|"+PROFILE.get("CONS_AC_BAL").trim()+"|"+PROFILE.get("FROZ_BALANCE").trim();
              if (!MD5Util.getKeyedDigest(str,ACC_PASSWORD).equals(PROFILE.get(KEYCOL_NAME))) {
                  return -18;
              }
          }
          data.put("ACC_ORG_NO",PROFILE.get("BR_NO"));
          
          
          //账户状态
          if (!PROFILE.get("AC_STATUS").equals("0")) {
             return -3;
         }
          //币种
         if (!PROFILE.get("CCY").equals(data.get("CCY"))){
             return -10;
         }
         // Only status "1" changes the account; any other value skips the update but has still
         // locked the row unless it was "0".
         if(TCK_STS.equals("1")) {
          //更改账户信息
          //最新交易日期
          PROFILE.put("LST_TX_DATE", dttm.substring(0,8));
          //最新交易时间
          PROFILE.put("LST_TX_TIME", dttm.substring(8));
          if (subf.equals("0")) {
              long mny = Long.parseLong(PROFILE.get("CONS_AC_BAL"));
              //判断借贷
              if (flag.equals("D")) {
                  mny -= money;
              } else if (flag.equals("C")){
                  mny += money;
              } else {
                  return -8;
              }
              //判断账户余额
              if (mny<0){
                  return -11;
              }
              Log.info("账户[%s] 记账前余额[%s] 记账后余额[%s] 冻结余额[%s]",data.get("PAY_AC_NO"),PROFILE.get("CONS_AC_BAL"),mny,PROFILE.get("FROZ_BALANCE"));
              PROFILE.put("CONS_AC_BAL",mny+"");
          }else if (subf.equals("1")) {
              long mny = Long.parseLong(PROFILE.get("CASH_AC_BAL"));
              long mnyd = Long.parseLong(PROFILE.get("FROZ_BALANCE"));
              //判断借贷
              if (flag.equals("D")) {
                  mny -= money;
              } else if ((flag.equals("C"))||(flag.equals("H"))){
                  mny += money;
              } else {
                  return -8;
              }
              //判断账户余额

              String resv_flg = PROFILE.get("RESV_FLG").trim();
              if(resv_flg.equals("O")) {
                if (mny<mnyd){
                      return -12;
                  }
              }
              Log.info("账户[%s] 记账前余额[%s] 记账后余额[%s] 冻结余额[%s]",data.get("PAY_AC_NO"),PROFILE.get("CASH_AC_BAL"),mny,PROFILE.get("FROZ_BALANCE"));
              PROFILE.put("CASH_AC_BAL",mny+"");
          }else if (subf.equals("2")) {
              long mny = Long.parseLong(PROFILE.get("CASH_AC_BAL"));
              //判断借贷
              if (flag.equals("D")) {
                  mny -= money;
              } else if (flag.equals("C")){
                  mny += money;
              } else {
                  return -8;
              }
              //判断账户余额
              if (mny<0){
                  return -12;
              }
              //冻结
              long mnyd = Long.parseLong(PROFILE.get("FROZ_BALANCE"));
              //判断借贷
              if (flag.equals("D")) {
                  mnyd -= money;
              } else if (flag.equals("C")){
                  mnyd += money;
              } else {
                  return -8;
              }
              //判断账户余额
              if (mnyd<0){
                  return -13;
              }
              Log.info("账户[%s] 记账前余额[%s] 记账后余额[%s] 冻结前余额[%s] 冻结后余额[%s]",data.get("PAY_AC_NO"),PROFILE.get("CASH_AC_BAL"),mny,PROFILE.get("FROZ_BALANCE"),mnyd);
              PROFILE.put("CASH_AC_BAL",mny+"");
              PROFILE.put("FROZ_BALANCE",mnyd+"");
          }
          // The digest of the new balances is stored only when KEYCOL_NAME names a column, as in
          // Acc.
          String str =PROFILE.get("CASH_AC_BAL").trim()+"|"+PROFILE.get("CONS_AC_BAL").trim()+"|"+PROFILE.get("FROZ_BALANCE").trim();
          PROFILE.put(KEYCOL_NAME,MD5Util.getKeyedDigest(str,ACC_PASSWORD));
          //更新账户表
          String keys = KEYCOL_NAME==null?"CASH_AC_BAL"+"/"+"CONS_AC_BAL"+"/"+"FROZ_BALANCE"+"/"+"LST_TX_DATE"+"/"+"LST_TX_TIME":"CASH_AC_BAL"+"/"+"CONS_AC_BAL"+"/"+"FROZ_BALANCE"+"/"+"LST_TX_DATE"+"/"+"LST_TX_TIME"+"/"+KEYCOL_NAME;
          String[] sqls = SQLManager.getSQLText("update", "ARP_AC_PROFILE",keys.split("/"), "PAY_AC_NO".split("/"), PROFILE);
          stmt.addBatch(sqls[0]);
          // ACC_NO_BAL is set only on this immediate-posting path, so deferred tickets carry
          // whatever the entry map held.
          data.put("ACC_NO_BAL",(Long.parseLong(PROFILE.get("CASH_AC_BAL"))+Long.parseLong(PROFILE.get("CONS_AC_BAL")))+"");
          int[] ans = stmt.executeBatch();
          for(int r = 0;r<ans.length;r++) {
            if (ans[r]<=0) {
              return -15;
            }
          }
         }
         }
         // 封锁起账
         if (subf.equals("7")){
           if (flag.equals("D")) {
             data.put("ACC_SEQ",Dn+"");
             Dn++;
           } else {
             data.put("ACC_SEQ",Cn+"");
             Cn++;
           }
           subf = "4";
         }
         //更改科目余额
         data.put("TXN_ORG_NO",TXN_ORG);
         if (!subf.equals("4")) {
           data.put("ACC_SUBJECT",map.get("SUBJECT"));
         }
         // Same roll-up of the subject code as in Acc, but each level is looked up with br_no =
         // TXN_ORG and only checked (digest, leaf flags, validity dates); no subject balance
         // changes here.
         int[] subFlag = {6,4};
         String[] subRcg = {"0000","000000"};
         String dataSub = data.get("ACC_SUBJECT");
         for (int k=-1; k<subFlag.length; ++k){

           if (k!=-1){
             if (dataSub.substring(subFlag[k]).equals(subRcg[k])){
               continue;
             }
             dataSub = dataSub.substring(0, subFlag[k])+subRcg[k];
           }
           sql = "select * from FCS_ACC_SUBJECT where gl_code=? and br_no=?";
           Log.info(sql+"-->"+dataSub+"-->"+TXN_ORG);
           List<Map<String,String>> SUBJECTs = new ArrayList<Map<String,String>>();
           PreparedStatement stmts = null;
           try {
            stmts = conn.prepareStatement(sql);
            stmts.setString(1, dataSub);
            stmts.setString(2, TXN_ORG);
            rs = stmts.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            while (rs.next()) {
                   HashMap<String,String> dataLine = new HashMap<String,String>();
                   for(int j = 1;j <= rsmd.getColumnCount();j++) {
                       String value = rs.getString(j);
                       if (value != null) dataLine.put(rsmd.getColumnName(j),value.trim());
                    }
                   SUBJECTs.add(dataLine);
            }
            if (SUBJECTs.size()!=1) {
                return -4;
             }
           }
           finally{
             if (rs != null) rs.close();
             if (stmts != null) {stmts.close(); stmts=null;}
           }
           Map<String,String> SUBJECT = SUBJECTs.get(0);
           
           //双锁
           if (KEYCOL_NAME != null) {
               String str =SUBJECT.get("ACC_BAL").trim();
               if (!MD5Util.getKeyedDigest(str,ACC_PASSWORD).equals(SUBJECT.get(KEYCOL_NAME))) {
                   return -19;
               }
           }
           //是否挂二级账户
           if (k==-1) {
             if (SUBJECT.get("HAS_SL").equals("Y")){
               return -5;
             }
             if (SUBJECT.get("HAS_DL").equals("Y")){
               return -5;
             }
           }
           //会计日期
           if (SUBJECT.get("EFCT_DATE").compareTo(date)>0){
             return -6;
           }
           //失效日期
           if (SUBJECT.get("EXPIRED_DATE").compareTo(date)<=0){
             return -7;
           }
         }
         
         data.put("ACC_NO", data.get("PAY_AC_NO"));
         data.put("ACC_DAT", date);
         data.put("TCK_NO", TCK_NO);
         // The ticket keeps the entry's status; pubActBal later selects status "0" tickets and
         // sets them to "1".
         data.put("TCK_STS", TCK_STS);
         data.put("TCK_SUB_NO", data.get("ACC_SEQ"));
         long time = System.currentTimeMillis();
         data.put("TXN_DAT", new SimpleDateFormat("yyyyMMdd").format(time));
         data.put("TXN_TIM", new SimpleDateFormat("HHmmss").format(time));
         String[] sqls = SQLManager.getSQLText("insert", "ACC_TCK_INF"+nd, SQLMethod.getCols("ACC_TCK_INF"+nd), null, data);
         stmt.addBatch(sqls[0]);
         int[] ans = stmt.executeBatch();
         for(int r = 0;r<ans.length;r++) {
           if (ans[r]<=0) {
             return -15;
           }
         }
       }
       Map<String,String> inf = new HashMap<String,String>();
       inf.put("ACC_DAT",date);
       // A caller-supplied LOG_NO is kept unless it is null or empty, in which case the ticket
       // number doubles as log number.
       if(Log_No==null||"".equalsIgnoreCase(Log_No)){
       	Log_No = TCK_NO;
       }
       inf.put("LOG_NO",Log_No);
       inf.put("TXN_COD",TXN_COD);
       inf.put("TXN_SU_COD",TXN_SUB_COD);
       inf.put("TXN_DAT",dttm.substring(0, 8));
       inf.put("TXN_TIM",dttm.substring(8));
       inf.put("TXN_TLR",TXN_TLR);
       inf.put("TXN_ORG",TXN_ORG);
       inf.put("TXN_CHL",TXN_CHL);
       inf.put("TCK_SUM",NOTENUM);
       inf.put("TCK_NO",TCK_NO);

       String[] sqls = SQLManager.getSQLText("insert", "TXN_LOG_INF"+nd, SQLMethod.getCols("TXN_LOG_INF"+nd), null, inf);
       stmt.addBatch(sqls[0]);
       Log.info(D+" 借~贷  "+C);
       // The balance check is skipped for any TXN_COD starting with "8888"; a code shorter than
       // four characters throws and ends as -99.
       String subTxnCod = TXN_COD.substring(0,4);
       if (!subTxnCod.equals("8888")) {
        if (D!=C) return -14;
       }
       int[] ans = stmt.executeBatch();
       for(int i = 0;i<ans.length;i++) {
         if (ans[i]<=0) {
           return -15;
         }
       }
       // TCK_NO is handed back separately because LOG_NO may now differ from it.
       Etf.setChildValue("ACC_DAT", date);
       Etf.setChildValue("LOG_NO", Log_No);
       Etf.setChildValue("TCK_NO", TCK_NO);
       
     }catch(Throwable t){
       try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
       Log.error(t,"记账产生错误");
       return  -99;
     }finally {
       try {
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
       }catch (Exception e){Log.ignore(e);}
     }
     return 0;
   }
   /**
    * Records customer postings given as a comma-separated list of
    * "CUST_ID/AC_TYPE/DR_CR_FLAG/CCY/AMT/IS_ACT" items, for example "C1/01/+/CNY/500/Y". Each
    * account is found through ARP_AC_CUST_REL by customer and account type. With IS_ACT "Y" the
    * cash balance changes at once; every item also gets an STPJNLINF journal row, and rows stored
    * with IS_ACT "N" are applied later by TdPubActBal. "+" credits and "-" debits.
    */
   @Named("TdAcc")
   public static int TdAcc(@Named("PARAMS") String PARAMS)
   throws InterruptedException,ExecutionException
   {
	  String[] PARAM = PARAMS.split(",");
     Connection conn = null;
     Statement stmt = null;
     ResultSet rs = null;
     try {
       conn = Context.getInstance(DBUtil.class).getConnection();
       conn.setAutoCommit(false);
       stmt = conn.createStatement();
       for (int i=0; i<PARAM.length; ++i) {
         Log.info(PARAM[i]);
         // An item with fewer than six "/" fields throws and the call ends as -99.
         String[] par = PARAM[i].split("/");
         String CUST_ID = par[0];
         String AC_TYPE = par[1];
         String DR_CR_FLAG = par[2];
         String CCY = par[3];
         String AMT = par[4];
         String IS_ACT = par[5];
         Log.info("CUST_ID:"+CUST_ID);
    	 Log.info("AC_TYPE:"+AC_TYPE);
         Log.info("DR_CR_FLAG:"+DR_CR_FLAG);
         Log.info("CCY:"+CCY);
         Log.info("AMT:"+AMT);
         Log.info("IS_ACT:"+IS_ACT);

         String PAYACNO = null;
         Log.info("查询账户信息：");
         //获取账户信息
         String sql = "select a.PAY_AC_NO,a.AC_TYPE,a.CCY,a.CASH_AC_BAL,a.FROZ_BALANCE,a.AC_STATUS,a.LST_TX_DATE,a.LST_TX_TIME "
				 + "  from ARP_AC_PROFILE a,ARP_AC_CUST_REL b "
				 + " where a.PAY_AC_NO = b.PAY_AC_NO and b.CUST_ID=? and b.AC_TYPE=?"+" for update";
         Log.info(sql);
         PreparedStatement stmts = conn.prepareStatement(sql);
         stmts.setString(1, CUST_ID);
         stmts.setString(2, AC_TYPE);
         rs = stmts.executeQuery();
         ResultSetMetaData rsmd = rs.getMetaData();
         List<Map<String,String>> PROFILEs = new ArrayList<Map<String,String>>();
         while (rs.next()) {
                HashMap<String,String> dataLine = new HashMap<String,String>();
                for(int j = 1;j <= rsmd.getColumnCount();j++) {
                    String value = rs.getString(j);
                    if (value != null) dataLine.put(rsmd.getColumnName(j),value.trim());
                }
                PROFILEs.add(dataLine);
         }
         stmts.close();
         
         if (PROFILEs.size()!=1) {
           return -2;
         }
         Map<String,String> PROFILE = PROFILEs.get(0);
         
			//账户状态
         if (!PROFILE.get("AC_STATUS").equals("0")) {
          return -3;
      }
       //币种
      if (!PROFILE.get("CCY").equals(CCY)){
          return -10;
      }
		PAYACNO = PROFILE.get("PAY_AC_NO");
		Log.info("支付账号："+PAYACNO);
		// Only IS_ACT exactly "Y" changes the balance; other values go straight to the journal
		// row.
		if (IS_ACT.equals("Y")){

			String dttm = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
          //更改账户信息
          //最新交易日期
          PROFILE.put("LST_TX_DATE", dttm.substring(0,8));
          //最新交易时间
          PROFILE.put("LST_TX_TIME", dttm.substring(8));
				//更新账户金额
				long mny = Long.parseLong(PROFILE.get("CASH_AC_BAL"));
				long mnyd = Long.parseLong(PROFILE.get("FROZ_BALANCE"));				
				long money = Long.parseLong(AMT);

				// The flags here are "+" and "-", not D and C: with cash 1000 and frozen 300, "-"
				// 800 leaves 200, below the frozen amount, and returns -12.
				if (DR_CR_FLAG.equals("+")) {
				    mny += money;
				} else if (DR_CR_FLAG.equals("-")) {
				    mny -= money;
				} else {
				    return -8;
				}
				//判断账户余额
				if (mny<mnyd){
					return -12;
				}
				
				PROFILE.put("CASH_AC_BAL",mny+"");
				
				//更新账户表
				String keys = "CASH_AC_BAL"+"/"+"FROZ_BALANCE"+"/"+"LST_TX_DATE"+"/"+"LST_TX_TIME";
				String[] sqls = SQLManager.getSQLText("update", "ARP_AC_PROFILE",keys.split("/"), "PAY_AC_NO".split("/"), PROFILE);
				stmt.addBatch(sqls[0]);
		}
		
		
		//插入流水表
       Map<String,String> data = new HashMap<String,String>();
       // Every item in PARAMS shares the order number PRDORDNO from Etf as its JNL_NO; an empty
       // value returns -19.
       String PRDORDNO = Etf.getChildValue("PRDORDNO");
	   
	   if("".equals(PRDORDNO))
	   {
	     return -19;
	   }
       String TXN_TYP = Etf.getChildValue("TXN_TYP");
		data.put("JNL_NO",PRDORDNO);
		data.put("PAY_AC_NO",PAYACNO);
		data.put("CUST_ID",CUST_ID);
		data.put("DR_CR_FLAG",DR_CR_FLAG);
		data.put("TXN_AMT",AMT);
		data.put("AC_TYPE",AC_TYPE);
		data.put("TXN_TYP",TXN_TYP);
		data.put("IS_ACT",IS_ACT);
       long time = System.currentTimeMillis();
       data.put("TXN_DAT", new SimpleDateFormat("yyyyMMdd").format(time));
       data.put("TXN_TIM", new SimpleDateFormat("HHmmss").format(time));
       String[] sqls = SQLManager.getSQLText("insert", "STPJNLINF", SQLMethod.getCols("STPJNLINF"), null, data);
       stmt.addBatch(sqls[0]);
       // This executes the queued balance update (if any) and the journal insert together; any
       // count of zero or below rolls back and returns -15.
       int[] ans = stmt.executeBatch();

       for(int r = 0;r<ans.length;r++) {
         if (ans[r]<=0) {
             try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
             return -15;
         }
       }
       }
     }catch(Throwable t){
       try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
       Log.error(t,"记账产生错误");
       return  -99;
     }finally {
       try {
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
       }catch (Exception e){Log.ignore(e);}
     }
     return 0;
   }
   /**
    * Reverses a posted transaction found by its log number in the current accounting period.
    * Returns 11 when no log row exists and 12 when the log's ACC_DAT differs from the platform
    * ACTDAT. For each ticket whose status is not "0", the posted amount is taken back off the
    * account's cash balance; ledger subjects are not changed. Finally the log row and the tickets
    * are flagged with UPD_TCK_FLAG 'Y'.
    */
   @Named("AccWipeOut")
   public static int AccWipeOut(@Named("OTXN_COD")String OTXN_COD,
                                @Named("OLOG_NO")String OLog_No,
                                @Named("OTck_No")String OTck_No,
                                @Optional @Named("KEYCOL_NAME")String KEYCOL_NAME)
   {
     Connection conn = null;
     Statement stmt = null;
     ResultSet rs = null;
     try {
       conn = Context.getInstance(DBUtil.class).getConnection();
       conn.setAutoCommit(false);
       stmt = conn.createStatement();

       
       //获取系统信息
       rs = stmt.executeQuery("select ACTDAT, DATEND, LOGNO from PUBPLTINF where SYSID='000001'");
       rs.next(); //游标下移
       String act_Date = rs.getString(1); //域索引从1开始
       String nd = rs.getString(2);
       
       String sqlTxnLog = "select * from TXN_LOG_INF"+nd+" where Log_No='"+OLog_No.replace("'","''")+"' for update";
       Log.info(sqlTxnLog);
       Map<String,String>[] maps = getSelect(sqlTxnLog);
       
       if(maps.length == 0){
         return 11;
       }
       // When no ticket number is passed, the one recorded on the first log row is used.
       if (OTck_No == null) {
         OTck_No = maps[0].get("TCK_NO");
       }
       if (!act_Date.equals(maps[0].get("ACC_DAT"))) { // 必须同一会计期
         return 12;
       }
       
       //取得流水记录
       String sqlAccTck = "select * from ACC_TCK_INF"+nd+" where TCK_NO=? for update";
       Log.info(sqlAccTck+":"+OTck_No);
       PreparedStatement stmts = conn.prepareStatement(sqlAccTck);
       stmts.setString(1, OTck_No);
       rs = stmts.executeQuery();
       ResultSetMetaData rsmd = rs.getMetaData();
       List<Map<String,String>> TCKINFs = new ArrayList<Map<String,String>>();
       while (rs.next()) {
              HashMap<String,String> dataLine = new HashMap<String,String>();
              for(int j = 1;j <= rsmd.getColumnCount();j++) {
                  String value = rs.getString(j);
                  if (value != null) dataLine.put(rsmd.getColumnName(j),value.trim());
              }
              TCKINFs.add(dataLine);
       }
       stmts.close();
       // No tickets for the number returns -2; all tickets found are reversed.
       if (TCKINFs.size()<1) {
          return -2;
       }
       for (int i=0; i<TCKINFs.size(); ++i){
         Map<String,String> TCKINF = TCKINFs.get(i);
         //判断是否抹账
         if (!TCKINF.get("TCK_STS").equals("0")) {
               //账户抹账
               //获取账户信息
               String sql = "select * from ARP_AC_PROFILE where PAY_AC_NO='"+TCKINF.get("ACC_NO")+"' for update";
               Log.info(sql);
               rs = stmt.executeQuery(sql);
               ResultSetMetaData rsmdAc = rs.getMetaData();
               List<Map<String,String>> PROFILEs = new ArrayList<Map<String,String>>();
               while (rs.next()) {
                      HashMap<String,String> dataLine = new HashMap<String,String>();
                      for(int j = 1;j <= rsmdAc.getColumnCount();j++) {
                          String value = rs.getString(j);
                          if (value != null) dataLine.put(rsmdAc.getColumnName(j),value.trim());
                      }
                      PROFILEs.add(dataLine);
               }
               if (PROFILEs.size()!=1) {
                  return -2;
               }
               Map<String,String> PROFILE = PROFILEs.get(0);
               //更改账户信息
               long mny = Long.parseLong(PROFILE.get("CASH_AC_BAL"));
               long money = Long.parseLong(TCKINF.get("TXN_AMT"));
               
               //判断借贷，抹账方向与记账方向相反
               if (TCKINF.get("DR_CR_FLAG").equals("D")) {
                   mny += money;
               } else if ((TCKINF.get("DR_CR_FLAG").equals("C"))||(TCKINF.get("DR_CR_FLAG").equals("H"))){
                   mny -= money;
               } else {
                   return -8;
               }
               Log.info("账户[%s] 抹帐前余额[%s] 抹帐后余额[%s]",TCKINF.get("ACC_NO"),PROFILE.get("CASH_AC_BAL"),mny);
               //防止负数
               if (mny<0){
                   return -12;
               }
               //更新
               String upd_ARP_AC_PROFILE = "update ARP_AC_PROFILE set CASH_AC_BAL='"+mny+"' where  PAY_AC_NO='"+TCKINF.get("ACC_NO")+"'";
               stmt.executeUpdate(upd_ARP_AC_PROFILE);
               Log.info(upd_ARP_AC_PROFILE);
         }
      }


       //更新交易记录
       String upd_TXN_LOG_INF = "update TXN_LOG_INF"+nd+" set UPD_TCK_FLAG='Y' where Log_No='"+OLog_No.replace("'","''")+"'";
       stmt.addBatch(upd_TXN_LOG_INF);
       Log.info(upd_TXN_LOG_INF);
       //更新流水
       String upd_ACC_TCK_INF = "update ACC_TCK_INF"+nd+" set UPD_TCK_FLAG='Y' where TCK_NO='"+OTck_No.replace("'","''")+"'";
       stmt.addBatch(upd_ACC_TCK_INF);
       Log.info(upd_ACC_TCK_INF);
       int[] ans = stmt.executeBatch();
       for(int r = 0;r<ans.length;r++) {
         if (ans[r]<=0) {
           return -15;
         }
       }

       
     }catch(Throwable t){
       try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
       Log.error(t,"抹帐产生错误");
       return  -99;
     }finally {
       try {
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
       }catch (Exception e){Log.ignore(e);}
     }
     return 0;
   }
   
   /**
    * Reverses a transaction like AccWipeOut, but every ticket is reversed whatever its status, an
    * account that is not found exactly once is skipped instead of failing, and each ticket's
    * ledger subject and rolled-up parents are reversed too, with the same balance-direction and
    * validity checks as Acc.
    */
   @Named("AccWipeOutWeb")
   public static int AccWipeOutWeb(@Named("OTXN_COD")String OTXN_COD,
                                @Named("OLOG_NO")String OLog_No,
                                @Named("OTck_No")String OTck_No,
                                @Optional @Named("KEYCOL_NAME")String KEYCOL_NAME)
   {
     Connection conn = null;
     Statement stmt = null;
     ResultSet rs = null;
     try {
       conn = Context.getInstance(DBUtil.class).getConnection();
       conn.setAutoCommit(false);
       stmt = conn.createStatement();

       
       //获取系统信息
       rs = stmt.executeQuery("select ACTDAT, DATEND, LOGNO from PUBPLTINF where SYSID='000001'");
       rs.next(); //游标下移
       String act_Date = rs.getString(1); //域索引从1开始
       String nd = rs.getString(2);
       
       String sqlTxnLog = "select * from TXN_LOG_INF"+nd+" where Log_No='"+OLog_No.replace("'","''")+"' for update";
       Log.info(sqlTxnLog);
       Map<String,String>[] maps = getSelect(sqlTxnLog);
       
       if(maps.length == 0){
         return 11;
       }
       if (OTck_No == null) {
         OTck_No = maps[0].get("TCK_NO");
       }
       if (!act_Date.equals(maps[0].get("ACC_DAT"))) { // 必须同一会计期
         return 12;
       }
       
       //取得流水记录
       String sqlAccTck = "select * from ACC_TCK_INF"+nd+" where TCK_NO=? for update";
       Log.info(sqlAccTck+":"+OTck_No);
       PreparedStatement stmts = conn.prepareStatement(sqlAccTck);
       stmts.setString(1, OTck_No);
       rs = stmts.executeQuery();
       ResultSetMetaData rsmd = rs.getMetaData();
       List<Map<String,String>> TCKINFs = new ArrayList<Map<String,String>>();
       while (rs.next()) {
              HashMap<String,String> dataLine = new HashMap<String,String>();
              for(int j = 1;j <= rsmd.getColumnCount();j++) {
                  String value = rs.getString(j);
                  if (value != null) dataLine.put(rsmd.getColumnName(j),value.trim());
              }
              TCKINFs.add(dataLine);
       }
       stmts.close();
       if (TCKINFs.size()<1) {
          return -2;
       }
       for (int i=0; i<TCKINFs.size(); ++i){
         Map<String,String> TCKINF = TCKINFs.get(i);
         String flag = TCKINF.get("DR_CR_FLAG");
               
               //账户抹账
               //获取账户信息
               String sql = "select * from ARP_AC_PROFILE where PAY_AC_NO='"+TCKINF.get("ACC_NO")+"' for update";
               Log.info(sql);
               rs = stmt.executeQuery(sql);
               ResultSetMetaData rsmdAc = rs.getMetaData();
               List<Map<String,String>> PROFILEs = new ArrayList<Map<String,String>>();
               while (rs.next()) {
                      HashMap<String,String> dataLine = new HashMap<String,String>();
                      for(int j = 1;j <= rsmdAc.getColumnCount();j++) {
                          String value = rs.getString(j);
                          if (value != null) dataLine.put(rsmdAc.getColumnName(j),value.trim());
                      }
                      PROFILEs.add(dataLine);
               }
               // A missing or duplicated account does not stop the reversal; the ticket's subject
               // is still reversed below.
               if (PROFILEs.size()==1) {
        
                  Map<String,String> PROFILE = PROFILEs.get(0);
                  //更改账户信息
                  long mny = Long.parseLong(PROFILE.get("CASH_AC_BAL"));
                  long money = Long.parseLong(TCKINF.get("TXN_AMT"));
                  
                  //判断借贷，抹账方向与记账方向相反
                  if (TCKINF.get("DR_CR_FLAG").equals("D")) {
                      mny += money;
                  } else if ((TCKINF.get("DR_CR_FLAG").equals("C"))||(TCKINF.get("DR_CR_FLAG").equals("H"))){
                      mny -= money;
                  } else {
                      return -8;
                  }
                  Log.info("账户[%s] 抹帐前余额[%s] 抹帐后余额[%s]",TCKINF.get("ACC_NO"),PROFILE.get("CASH_AC_BAL"),mny);
                  //防止负数
                  if (mny<0){
                      return -12;
                  }
                  //更新
                  String upd_ARP_AC_PROFILE = "update ARP_AC_PROFILE set CASH_AC_BAL='"+mny+"' where  PAY_AC_NO='"+TCKINF.get("ACC_NO")+"'";
                  stmt.executeUpdate(upd_ARP_AC_PROFILE);
                  Log.info(upd_ARP_AC_PROFILE);
            
               }
         // Same roll-up of the subject code as in Acc, with lookups by gl_code only and no branch
         // filter.
         int[] subFlag = {6,4};
         String[] subRcg = {"0000","000000"};
         String dataSub = TCKINF.get("ACC_SUBJECT");
         for (int k=-1; k<subFlag.length; ++k){
           if (k!=-1){
             if (dataSub.substring(subFlag[k]).equals(subRcg[k])){
               continue;
             }
             dataSub = dataSub.substring(0, subFlag[k])+subRcg[k];
           }
           sql = "select * from FCS_ACC_SUBJECT where gl_code="+dataSub+" for update";
           Log.info(sql);
           if (rs != null) rs.close();
           rs = stmt.executeQuery(sql);
           rsmd = rs.getMetaData();
           List<Map<String,String>> SUBJECTs = new ArrayList<Map<String,String>>();
           while (rs.next()) {
                  HashMap<String,String> dataLine = new HashMap<String,String>();
                  for(int j = 1;j <= rsmd.getColumnCount();j++) {
                      String value = rs.getString(j);
                      if (value != null) dataLine.put(rsmd.getColumnName(j),value.trim());
                  }
                  SUBJECTs.add(dataLine);
           }
           if (SUBJECTs.size()!=1) {
              return -4;
           }
           Map<String,String> SUBJECT = SUBJECTs.get(0);
           
           
           //是否挂二级账户
           if (k==-1) {
             if (SUBJECT.get("HAS_SL").equals("Y")){
               return -5;
             }
             if (SUBJECT.get("HAS_DL").equals("Y")){
               return -5;
             }
           }
           
           // A fresh sequence number is drawn on each subject pass only for its date part
           // (characters 2-9), used for the validity checks and LAST_TXN_DATE.
           String TCK_NO = Context.getInstance(TckNoService.class).getSeqNo();
           String date = TCK_NO.substring(2,10);
           
           //会计日期
           if (SUBJECT.get("EFCT_DATE").compareTo(date)>0){
             return -6;
           }
           //失效日期
           if (SUBJECT.get("EXPIRED_DATE").compareTo(date)<=0){
             return -7;
           }
           long acc_bal = Long.parseLong(SUBJECT.get("ACC_BAL"));
           long money = Long.parseLong(TCKINF.get("TXN_AMT"));
           
           //抹帐借贷相反
           if (TCKINF.get("DR_CR_FLAG").equals("D")) {
             acc_bal += money;
           } else if ((TCKINF.get("DR_CR_FLAG").equals("C"))||(TCKINF.get("DR_CR_FLAG").equals("H"))){
             acc_bal -= money;
           } else {
             return -8;
           }
           
           //判断余额方向是否正确
           if (SUBJECT.get("DEBIT_CREDIT").equals("D")&&acc_bal>0) {
             Log.error(SUBJECT.get("GL_NAME")+"科目余额不足");
             return -9;
           }
           if (SUBJECT.get("DEBIT_CREDIT").equals("C")&&acc_bal<0) {
             Log.error(SUBJECT.get("GL_NAME")+"科目余额不足");
             return -9;
           }
           //更新会计科目
           SUBJECT.put("ACC_BAL", acc_bal+"");
           SUBJECT.put("LAST_TXN_DATE", date);
           // No digest is recomputed here, so when KEYCOL_NAME is set its column is rewritten with
           // the value just read.
           String columns = KEYCOL_NAME==null?"ACC_BAL"+"/"+"LAST_TXN_DATE":"ACC_BAL"+"/"+"LAST_TXN_DATE"+"/"+KEYCOL_NAME;
           String keys="GL_CODE";
           String[] sqls = SQLManager.getSQLText("update", "FCS_ACC_SUBJECT", columns.split("/"), keys.split("/"), SUBJECT);
           stmt.addBatch(sqls[0]);

           int[] ans = stmt.executeBatch();
           for(int r = 0;r<ans.length;r++) {
             if (ans[r]<=0) {
               return -15;
             }
           }
         }

      }


       //更新交易记录
       String upd_TXN_LOG_INF = "update TXN_LOG_INF"+nd+" set UPD_TCK_FLAG='Y' where Log_No='"+OLog_No.replace("'","''")+"'";
       stmt.addBatch(upd_TXN_LOG_INF);
       Log.info(upd_TXN_LOG_INF);
       //更新流水
       String upd_ACC_TCK_INF = "update ACC_TCK_INF"+nd+" set UPD_TCK_FLAG='Y' where TCK_NO='"+OTck_No.replace("'","''")+"'";
       stmt.addBatch(upd_ACC_TCK_INF);
       Log.info(upd_ACC_TCK_INF);
       int[] ans = stmt.executeBatch();
       for(int r = 0;r<ans.length;r++) {
         if (ans[r]<=0) {
           return -15;
         }
       }

       
     }catch(Throwable t){
       try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
       Log.error(t,"抹帐产生错误");
       return  -99;
     }finally {
       try {
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
       }catch (Exception e){Log.ignore(e);}
     }
     return 0;
   }
   
   /**
    * Applies deferred PubAcc account postings for one accounting date: it sums status "0",
    * unflagged tickets per account, adds the credits (C or H) and subtracts the debits from
    * CASH_AC_BAL, then sets those tickets' status to "1". Without Act_Dat it uses the day before
    * the platform ACTDAT.
    */
   @Named("PubActBal")
   public static int pubActBal(@Optional @Named("Act_Dat")String Act_Dat,
                               @Optional @Named("KEYCOL_NAME")String KEYCOL_NAME)
   {
     Connection conn = null;
     Statement stmt = null;
     ResultSet rs = null;
     try {
       conn = Context.getInstance(DBUtil.class).getConnection();
       conn.setAutoCommit(false);
       stmt = conn.createStatement();
       String nd = "";
       //获取系统信息
       if (Act_Dat == null) {
         rs = stmt.executeQuery("select ACTDAT, DATEND, LOGNO from PUBPLTINF where SYSID='000001'");
         rs.next(); //游标下移
         // The day before ACTDAT is used and the platform DATEND suffix is flipped, "00" to "01"
         // and "01" to "00"; any other value is kept.
         Act_Dat = nDaysAfterOneDateString(rs.getString(1), "-", 1);
         nd = rs.getString(2);
         if ("00".equals(nd)){
           nd = "01";
         } else if ("01".equals(nd)){
           nd = "00";
         }
         Log.info(nd);
       }else {
          // With an explicit date, the day of month (characters from index 6) picks the suffix:
          // day 14 is even and gives "01", day 15 gives "00".
          String ActDats = Act_Dat.substring(6,Act_Dat.length());
          Log.info("ActDats %s ",ActDats);
          Integer ActDat = Integer.parseInt(ActDats);
          Log.info("ActDat %s",ActDat);
          if(ActDat%2==0)
                  nd = "01";
          else
                  nd = "00";
          Log.info("nd %s",nd);
      }
       Log.info("Act_Dat %s ",nd);
       //取得流水记录
       String sqlAccTck = "select ACC_NO,SUM(CASE WHEN DR_CR_FLAG IN('C','H') THEN TXN_AMT ELSE '0' END ) CR_TXN_AMT,"
                        + "SUM(CASE WHEN DR_CR_FLAG IN('D') THEN TXN_AMT ELSE '0' END ) DR_TXN_AMT "
                        + "from ACC_TCK_INF where ACC_DAT='"+Act_Dat+"' and UPD_TCK_FLAG is null and Tck_Sts='0' group by ACC_NO";
       Log.info(sqlAccTck);
       rs = stmt.executeQuery(sqlAccTck);
       ResultSetMetaData rsmd = rs.getMetaData();
       List<Map<String,String>> TCKINFs = new ArrayList<Map<String,String>>();
       while (rs.next()) {
              HashMap<String,String> dataLine = new HashMap<String,String>();
              String value = null;
              for(int j = 1;j <= rsmd.getColumnCount();j++) {
                      value = rs.getString(j);
                  if (value != null) {
                	  // Sums (every column after the first) pass through BigDecimal.toPlainString,
                	  // so an exponent form such as "1.5E+3" becomes "1500"; a trailing ".0" is
                	  // stripped below, but any other fractional part makes Long.parseLong throw
                	  // and the call end as -99.
                	  if(j != 1){
                		  BigDecimal bd = new BigDecimal(value);
                		  value = bd.toPlainString();
                	  }
                	  dataLine.put(rsmd.getColumnName(j),value.trim());
                  }
              }
              TCKINFs.add(dataLine);
       }
       if (TCKINFs.size()<0) {
          return -2;
       }
       for (int i=0; i<TCKINFs.size(); ++i){
    	 String ACC_NO = TCKINFs.get(i).get("ACC_NO");
    	 
         String Dflag = TCKINFs.get(i).get("DR_TXN_AMT");
         Log.info("Dflag %s "+i,Dflag);
         if(Dflag!=null&&Dflag.endsWith(".0")){
        	 Dflag = Dflag.substring(0,Dflag.length()-2);
         }
        
         String Cflag = TCKINFs.get(i).get("CR_TXN_AMT");
         Log.info("Cflag %s "+i,Cflag);
         if(Cflag!=null&&Cflag.endsWith(".0")){
          	 Cflag = Cflag.substring(0,Cflag.length()-2);
         }
        
         long dmoney = Long.parseLong(Dflag);
         long cmoney = Long.parseLong(Cflag);
         // Every account found in the tickets must exist exactly once, otherwise -2.
         String sql = "select * from ARP_AC_PROFILE where PAY_AC_NO='"+ACC_NO+"' for update";
         Log.info(sql);
         rs = stmt.executeQuery(sql);
         ResultSetMetaData rsmdAc = rs.getMetaData();
         List<Map<String,String>> PROFILEs = new ArrayList<Map<String,String>>();
         while (rs.next()) {
                HashMap<String,String> dataLine = new HashMap<String,String>();
                for(int j = 1;j <= rsmdAc.getColumnCount();j++) {
                    String value = rs.getString(j);
                    if (value != null) dataLine.put(rsmdAc.getColumnName(j),value.trim());
                }
                PROFILEs.add(dataLine);
         }
         if (PROFILEs.size()!=1) {
            return -2;
          }
         Map<String,String> PROFILE = PROFILEs.get(0);
         //更改账户信息
         long mny = Long.parseLong(PROFILE.get("CASH_AC_BAL"));
         // Example: cash 1000 with debits of 300 and credits of 50 becomes 750; no floor check
         // applies here.
         mny -= dmoney;
         mny += cmoney;

         //更新
         String upd_ARP_AC_PROFILE = "update ARP_AC_PROFILE set CASH_AC_BAL='"+mny+"' where  PAY_AC_NO='"+ACC_NO+"'";
         stmt.addBatch(upd_ARP_AC_PROFILE);
         Log.info("upd_ARP_AC_PROFILE:["+upd_ARP_AC_PROFILE+"]");
         int[] ans = stmt.executeBatch();
         for(int r = 0;r<ans.length;r++) {
           if (ans[r]<=0) {
             return -15;
           }
         }
       }


       //更新流水
       String upd_SubJect = "update ACC_TCK_INF"+nd+" set TCK_STS='1' where ACC_DAT='"+Act_Dat+"' and UPD_TCK_FLAG is null and Tck_Sts='0' ";
       stmt.addBatch(upd_SubJect);
       Log.info("upd_SubJect:["+upd_SubJect+"]");
       int[] ans = stmt.executeBatch();
       for(int r = 0;r<ans.length;r++) {
         if (ans[r]<=0) {
           return -15;
         }
       }

       
     }catch(Throwable t){
       try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
       Log.error(t,"更新公共账户产生错误");
       return  -99;
     }finally {
       try {
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
       }catch (Exception e){Log.ignore(e);}
     }
     return 0;
   }
   
   /**
    * Applies TdAcc journal rows stored with IS_ACT 'N' for one transaction date: per account it
    * adds "+" amounts and subtracts "-" amounts from CASH_AC_BAL, stamps the last transaction
    * time, and then sets those rows to IS_ACT 'Y'. Without Act_Dat it uses the day before the
    * platform ACTDAT; when no rows match it returns -2.
    */
   @Named("TdPubActBal")
   public static int TdPubActBal(@Optional @Named("Act_Dat")String Act_Dat,
                               @Optional @Named("KEYCOL_NAME")String KEYCOL_NAME)
   {
     Connection conn = null;
     Statement stmt = null;
     ResultSet rs = null;
     try {
       conn = Context.getInstance(DBUtil.class).getConnection();
       conn.setAutoCommit(false);
       stmt = conn.createStatement();

       //获取系统信息
       if (Act_Dat == null) {
         rs = stmt.executeQuery("select ACTDAT, DATEND, LOGNO from PUBPLTINF where SYSID='000001'");
         rs.next(); //游标下移
         Act_Dat = nDaysAfterOneDateString(rs.getString(1), "-", 1);
         Log.info(Act_Dat);
       }else {
          // An explicit date's day part must parse as an integer, otherwise the call ends as -99.
          String ActDats = Act_Dat.substring(6,Act_Dat.length());
          Log.info("ActDats %s ",ActDats);
          Integer ActDat = Integer.parseInt(ActDats);
          Log.info("ActDat %s",ActDat);
      }
       //取得流水记录
       String sqlAccTck = "select PAY_AC_NO,SUM(CASE WHEN DR_CR_FLAG='+' THEN TXN_AMT ELSE '0' END ) CR_TXN_AMT,"
                        + "SUM(CASE WHEN DR_CR_FLAG='-' THEN TXN_AMT ELSE '0' END ) DR_TXN_AMT "
                        + "from STPJNLINF where TXN_DAT='"+Act_Dat+"' and IS_ACT='N' group by PAY_AC_NO";
       Log.info(sqlAccTck);
       rs = stmt.executeQuery(sqlAccTck);
       ResultSetMetaData rsmd = rs.getMetaData();
       List<Map<String,String>> TCKINFs = new ArrayList<Map<String,String>>();
       while (rs.next()) {
              HashMap<String,String> dataLine = new HashMap<String,String>();
              String value = null;
              for(int j = 1;j <= rsmd.getColumnCount();j++) {
                      value = rs.getString(j);
                  if (value != null) {
                    if(j != 1){
                      BigDecimal bd = new BigDecimal(value);
                      value = bd.toPlainString();
                    }
                    dataLine.put(rsmd.getColumnName(j),value.trim());
                  }
              }
              TCKINFs.add(dataLine);
       }
       if (TCKINFs.size()<=0) {
          return -2;
       }
       for (int i=0; i<TCKINFs.size(); ++i){
         String ACC_NO = TCKINFs.get(i).get("PAY_AC_NO");

         String D_amt = TCKINFs.get(i).get("DR_TXN_AMT");
         Log.info("D_amt %s "+i,D_amt);
         if(D_amt!=null&&D_amt.endsWith(".0")){
           D_amt = D_amt.substring(0,D_amt.length()-2);
         }

         String C_amt = TCKINFs.get(i).get("CR_TXN_AMT");
         Log.info("C_amt %s "+i,C_amt);
         if(C_amt!=null&&C_amt.endsWith(".0")){
           C_amt = C_amt.substring(0,C_amt.length()-2);
         }

         long dmoney = Long.parseLong(D_amt);
         long cmoney = Long.parseLong(C_amt);
         // Only CASH_AC_BAL is read, and the row is locked until the transaction ends.
         String sql = "select CASH_AC_BAL from ARP_AC_PROFILE where PAY_AC_NO='"+ACC_NO+"' for update";
         Log.info(sql);
         rs = stmt.executeQuery(sql);
         ResultSetMetaData rsmdAc = rs.getMetaData();
         List<Map<String,String>> PROFILEs = new ArrayList<Map<String,String>>();
         while (rs.next()) {
                HashMap<String,String> dataLine = new HashMap<String,String>();
                for(int j = 1;j <= rsmdAc.getColumnCount();j++) {
                    String value = rs.getString(j);
                    if (value != null) dataLine.put(rsmdAc.getColumnName(j),value.trim());
                }
                PROFILEs.add(dataLine);
         }
         if (PROFILEs.size()!=1) {
            return -2;
          }
         Map<String,String> PROFILE = PROFILEs.get(0);
         //更改账户信息
         long mny = Long.parseLong(PROFILE.get("CASH_AC_BAL"));
         mny -= dmoney;
         mny += cmoney;
         // Each account gets the current wall-clock date and time as its last transaction stamp.
         String dttm = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
         String LST_TX_DATE = dttm.substring(0,8);
         String LST_TX_TIME = dttm.substring(8);
         //更新
         String upd_ARP_AC_PROFILE = "update ARP_AC_PROFILE set CASH_AC_BAL='"+mny+"',LST_TX_DATE='"+LST_TX_DATE+"',LST_TX_TIME='"+LST_TX_TIME+"' where  PAY_AC_NO='"+ACC_NO+"'";
         Log.info("upd_ARP_AC_PROFILE:["+upd_ARP_AC_PROFILE+"]");
         // Each account update executes on its own; when no row changes, the work so far is rolled
         // back and -15 returned.
         int updaterow = stmt.executeUpdate(upd_ARP_AC_PROFILE);
         if (updaterow<=0) {
             try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
                  return -15;
          }
       }


       //更新流水
       String upd_SubJect = "update STPJNLINF set IS_ACT='Y' where TXN_DAT='"+Act_Dat+"' and IS_ACT='N' ";
       Log.info("upd_SubJect:["+upd_SubJect+"]");
       // The final flip must change at least one row, otherwise everything is rolled back and -15
       // returned.
       int updaterows = stmt.executeUpdate(upd_SubJect);
       if (updaterows<=0) {
        try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
             return -15;
       }
       
     }catch(Throwable t){
       try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
       Log.error(t,"更新公共账户产生错误");
       return  -99;
     }finally {
       try {
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
       }catch (Exception e){Log.ignore(e);}
     }
     return 0;
   }
   
   
   /**
    * Applies a day's ledger postings to the subjects: unflagged tickets of the date are summed per
    * branch and subject, and credits minus debits are added to that subject and to each rolled-up
    * parent in the same branch. Unlike pubActBal it does not filter on TCK_STS. Without Act_Dat it
    * uses the day before the platform ACTDAT.
    */
   @Named("SubJectAcc")
   public static int subJectAcc(@Optional @Named("Act_Dat")String Act_Dat,
                                @Optional @Named("KEYCOL_NAME")String KEYCOL_NAME)
   {
     Connection conn = null;
     Statement stmt = null;
     ResultSet rs = null;
     try {
       conn = Context.getInstance(DBUtil.class).getConnection();
       conn.setAutoCommit(false);
       stmt = conn.createStatement();

       //获取系统信息
       if (Act_Dat == null) {
         rs = stmt.executeQuery("select ACTDAT, DATEND, LOGNO from PUBPLTINF where SYSID='000001'");
         rs.next(); //游标下移
         Act_Dat = nDaysAfterOneDateString(rs.getString(1), "-", 1);
       }
       //取得流水记录
       String sqlAccTck = "select ACC_ORG_NO,ACC_SUBJECT,SUM(CASE WHEN DR_CR_FLAG IN('C','H') THEN TXN_AMT ELSE '0' END ) CR_TXN_AMT,"
                        + "SUM(CASE WHEN DR_CR_FLAG IN('D') THEN TXN_AMT ELSE '0' END ) DR_TXN_AMT "
                        + "from ACC_TCK_INF where ACC_DAT='"+Act_Dat+"' and UPD_TCK_FLAG is null group by ACC_ORG_NO,ACC_SUBJECT";
       Log.info(sqlAccTck);
       rs = stmt.executeQuery(sqlAccTck);
       ResultSetMetaData rsmd = rs.getMetaData();
       List<Map<String,String>> TCKINFs = new ArrayList<Map<String,String>>();
       while (rs.next()) {
              HashMap<String,String> dataLine = new HashMap<String,String>();
              for(int j = 1;j <= rsmd.getColumnCount();j++) {
                  String value = rs.getString(j);
                  if (value != null) dataLine.put(rsmd.getColumnName(j),value.trim());
              }
              TCKINFs.add(dataLine);
       }
       if (TCKINFs.size()<0) {
          return -2;
       }
       for (int i=0; i<TCKINFs.size(); ++i){
         String gl_code = TCKINFs.get(i).get("ACC_SUBJECT");
         String br_no = TCKINFs.get(i).get("ACC_ORG_NO");
         // Unlike pubActBal, the sums are not normalised through BigDecimal; only a trailing ".0"
         // is removed before parsing.
         String Dflag = TCKINFs.get(i).get("DR_TXN_AMT");
         if(Dflag!=null&&Dflag.endsWith(".0")){
           Dflag = Dflag.substring(0,Dflag.length()-2);
         }
         String Cflag = TCKINFs.get(i).get("CR_TXN_AMT");
         if(Cflag!=null&&Cflag.endsWith(".0")){
           Cflag = Cflag.substring(0,Cflag.length()-2);
         }
         long dmoney = Long.parseLong(Dflag);
         long cmoney = Long.parseLong(Cflag);
         int[] subFlag = {6,4};
         String[] subRcg = {"0000","000000"};
         String dataSub = gl_code;
         // Same roll-up of the subject code as in Acc, each level looked up with the ticket's
         // branch.
         for (int k=-1; k<subFlag.length; ++k){
           if (k!=-1){
             if (dataSub.substring(subFlag[k]).equals(subRcg[k])){
               continue;
             }
             dataSub = dataSub.substring(0, subFlag[k])+subRcg[k];
           }
           // Both codes are quoted and matched together with the branch, and the update below is
           // keyed by GL_CODE and BR_NO, so each branch keeps its own subject balances; no
           // direction or validity checks run here.
           String sql = "select * from FCS_ACC_SUBJECT where gl_code='"+dataSub+"' and br_no='"+br_no+"' for update";
           Log.info(sql);
           rs = stmt.executeQuery(sql);
           ResultSetMetaData rsmd1 = rs.getMetaData();
           List<Map<String,String>> SUBJECTs = new ArrayList<Map<String,String>>();
           while (rs.next()) {
                  HashMap<String,String> dataLine = new HashMap<String,String>();
                  for(int j = 1;j <= rsmd1.getColumnCount();j++) {
                      String value = rs.getString(j);
                      if (value != null) dataLine.put(rsmd1.getColumnName(j),value.trim());
                  }
                  SUBJECTs.add(dataLine);
           }
           if (SUBJECTs.size()!=1) {
              return -4;
           }
           Map<String,String> SUBJECT = SUBJECTs.get(0);
           // Example: ACC_BAL -500 with debits of 200 and credits of 50 becomes -650.
           long acc_bal = Long.parseLong(SUBJECT.get("ACC_BAL"));
           acc_bal -= dmoney;

           
           acc_bal += cmoney;

           
           //更新会计科目
           SUBJECT.put("ACC_BAL", acc_bal+"");
           SUBJECT.put("LAST_TXN_DATE", Act_Dat);
           String columns = KEYCOL_NAME==null?"ACC_BAL"+"/"+"LAST_TXN_DATE":"ACC_BAL"+"/"+"LAST_TXN_DATE"+"/"+KEYCOL_NAME;
           String keys="GL_CODE"+"/"+"BR_NO";
           String[] sqls = SQLManager.getSQLText("update", "FCS_ACC_SUBJECT", columns.split("/"), keys.split("/"), SUBJECT);
           stmt.addBatch(sqls[0]);
           int[] ans = stmt.executeBatch();
           for(int r = 0;r<ans.length;r++) {
             if (ans[r]<=0) {
               return -15;
             }
           }
         }
       }
     }catch(Throwable t){
       try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
       Log.error(t,"更新科目账产生错误");
       return  -99;
     }finally {
       try {
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
       }catch (Exception e){Log.ignore(e);}
     }
     return 0;
   }

   /**
    * 获取某个日期的前或后n天的日期
    * @param basicDate 基准日期，格式yyyyMMdd
    * @param flag "+"为往后，"-"为往前
    * @param n 天数
    * 例如：
    *      nDaysAfterOneDateString("20060504", "-", 1); 得到20060503
    * @return yyyyMMdd格式的日期
    * @throws Exception 符号错误或日期无法解析
    */
   public static String nDaysAfterOneDateString(String basicDate,
                                        String flag,
                                        int n) throws Exception{
    // Parsing and formatting in UTC keeps every date at an exact multiple of 86400000 ms, so
    // adding whole days never shifts across a daylight-saving change.
    SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd");
    df.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date tmpDate=df.parse(basicDate);

    // Integer division turns midnight UTC into a day number; for example day 19000 with "-" and n
    // 1 becomes day 18999, which is formatted back to yyyyMMdd.
    long baseDay=tmpDate.getTime()/86400000;
    long nDayMillSecond= 0;
    if (flag.equals("+")) { // 加 
      nDayMillSecond=(baseDay+n)*86400000;
    } else if (flag.equals("-")) { //减 
      nDayMillSecond=(baseDay-n)*86400000;
    } else {
      //符号错误
      Log.error("符号错误[%s]",flag);
      throw new Exception("符号错误");
    }
    
    tmpDate.setTime(nDayMillSecond);
    return df.format(tmpDate);
   }
   
   
   //查询记录SQL，存在map[]
   public static Map<String,String>[] getSelect(String sql){
     // Runs a query on a connection from DBUtil with auto-commit off and returns each row as a map
     // from column name to trimmed value, leaving out null columns. No rows give an empty array;
     // any thrown error is rolled back and logged, and null is returned.
     List<Map<String,String>> ans = new ArrayList<Map<String,String>>();
     Connection conn = null;
     Statement stmt = null;
     ResultSet rs = null;
     try {
       conn = Context.getInstance(DBUtil.class).getConnection();
       conn.setAutoCommit(false);
       stmt = conn.createStatement();
       rs = stmt.executeQuery(sql);
       ResultSetMetaData rsmd = rs.getMetaData();
       while (rs.next()) {
              HashMap<String,String> dataLine = new HashMap<String,String>();
              for(int i=1; i<=rsmd.getColumnCount(); ++i) {
                  String value = rs.getString(i);
                  if (value != null) dataLine.put(rsmd.getColumnName(i),value.trim());
              }
              ans.add(dataLine);
       }
     }catch(Throwable t){
       try {conn.rollback();} catch (Exception e) {Log.ignore(e);}
       Log.error(t,"执行sql[%s]时发生异常",sql.toString());
       return null;
     }finally {
       try {
         if (rs != null) rs.close();
         if (stmt != null) stmt.close();
       }catch (Exception e){Log.ignore(e);}
     }
     // Converting the list to a HashMap array yields the Map<String,String>[] expected by callers
     // through an unchecked conversion.
     return ans.toArray(new HashMap[0]);
   }
}
