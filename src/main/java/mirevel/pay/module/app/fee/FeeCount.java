/*
 * Computes a fee for an amount under a fee code. It reads the code's FEERATE row and its
 * FEESECTION bands, sorts the bands by MAX_AMT, and chooses a fixed or ratio-based fee by CAL_MODE
 * and MULTI_SECTION_MODE, storing it in Etf as "FeeResult". Once the main row has been read, a
 * finally block clamps the stored value to MIN_FEE and MAX_FEE on every exit, unless the value is
 * absent or "0". When no mode branch produces a result, the method returns -1.
 */
package mirevel.pay.module.app.fee;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.pay.module.utils.sql.SQLManager;

/**
 * 手续费计算
 */
public class FeeCount {

    /**
     * 计算手续费
     * @return 0(计算成功) 2(该费率不存在) 3(分档费率缺失) 其他(错误信息，默认-1失败)
     */
    @Named("FeeCount")
    public static int feeCount(@Named("FeeCode") String feeCode, @Named("Money") String money) {
        Map<String, String>[] result;
        // Stays null until the main row is found, so the finally block skips clamping when the
        // code is missing or the first query fails.
        Map<String, String> primary = null;
        try {
            // 获取主记录
            Map<String, String> tmp = new HashMap<>();
            tmp.put("FEE_CODE", feeCode);
            // Only the first statement returned is run. It selects the five listed fields filtered
            // by FEE_CODE.
            String[] sql = SQLManager.getSQLText("select", "FEERATE", "CAL_MODE/MULTI_SECTION_MODE/MAX_FEE/MIN_FEE/START_CAL_AMT".split("/"), "FEE_CODE".split("/"), tmp);
            result = SQLManager.getSelect(sql[0]);
            if (result.length == 0) {
                Log.error("费率不存在");
                return 2;
            }
            primary = result[0];
            // 获取子记录
            sql = SQLManager.getSQLText("select", "FEESECTION", "MAX_AMT/FEE_AMT/FEE_RATIO".split("/"), "FEE_CODE".split("/"), tmp);
            result = SQLManager.getSelect(sql[0]);
            if (result.length == 0) {
                Log.error("分档费率缺失");
                return 3;
            }
            // 进行排序
            while (true) {
                // Bubble sort, repeated until a pass swaps nothing, which leaves MAX_AMT
                // ascending. For example, 5000, 1000 becomes 1000, 5000, so the first band with
                // MAX_AMT at or above the amount is the tightest fit.
                boolean flag = true;
                for (int i = 0; i < result.length - 1; i++) {
                    BigDecimal max = new BigDecimal(result[i].get("MAX_AMT"));
                    BigDecimal maxA = new BigDecimal(result[i + 1].get("MAX_AMT"));
                    if (max.compareTo(maxA) > 0) {
                        tmp = result[i];
                        result[i] = result[i + 1];
                        result[i + 1] = tmp;
                        flag = false;
                    }
                }
                if (flag)
                    break;
            }
            // 取出相应的一档费率 做计算

            BigDecimal moneyB = new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP);

            // 小于下限额不收
            if (moneyB.compareTo(new BigDecimal(primary.get("START_CAL_AMT"))) == -1) {
                // The amount was rounded half-up to two places first, so 12.345 becomes 12.35.
                // This "0" result is left unclamped.
                Etf.setChildValue("FeeResult", "0");
                return 0;
            }

            // 定额定率
            // 单档
            if (primary.get("CAL_MODE").equals("0")) {
                // With a single fixed band, the FEE_AMT of the lowest band applies whatever the
                // amount.
                if (primary.get("MULTI_SECTION_MODE").equals("0")) {
                    Etf.setChildValue("FeeResult", result[0].get("FEE_AMT"));
                    return 0;
                }
                // 比较档次最大值 返回相应的费用
                if (primary.get("MULTI_SECTION_MODE").equals("1")) {
                    // compareTo < 1 means at or below MAX_AMT. An amount above every band matches
                    // nothing here and ends at -1.
                    for (Map<String, String> tp : result)
                        if (moneyB.compareTo(new BigDecimal(tp.get("MAX_AMT"))) < 1) {
                            Etf.setChildValue("FeeResult", tp.get("FEE_AMT"));
                            return 0;
                        }
                }
            }
            // 比例费率
            if (primary.get("CAL_MODE").equals("1")) {
                // 单档
                if (primary.get("MULTI_SECTION_MODE").equals("0")) {
                    // FEE_RATIO is per ten thousand: 500.00 × 30 / 10000 = 1.50.
                    Etf.setChildValue("FeeResult", (moneyB.multiply(new BigDecimal(result[0].get("FEE_RATIO"))).divide(new BigDecimal("10000")).setScale(2, BigDecimal.ROUND_HALF_UP)).toString());
                    return 0;
                }
                // 单笔多档
                if (primary.get("MULTI_SECTION_MODE").equals("1")) {
                    for (Map<String, String> tp : result)
                        if (moneyB.compareTo(new BigDecimal(tp.get("MAX_AMT"))) < 1) {
                            // Picks the band the same way as the fixed multi-band case, but
                            // applies that band's ratio to the whole amount.
                            Etf.setChildValue("FeeResult", (moneyB.multiply(new BigDecimal(tp.get("FEE_RATIO"))).divide(new BigDecimal("10000")).setScale(2, BigDecimal.ROUND_HALF_UP)).toString());
                            return 0;
                        }
                }
                // 累进多档
                if (primary.get("MULTI_SECTION_MODE").equals("2")) {
                    System.out.println("asdsadas");
                    BigDecimal moneyR = new BigDecimal("0.00").setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal fee = new BigDecimal("0.00").setScale(2, BigDecimal.ROUND_HALF_UP);
                    // Each band charges its ratio only on the slice between the previous MAX_AMT
                    // (moneyR) and its own. With bands 1000 at ratio 10 and 5000 at ratio 5, an
                    // amount of 3000 gives 1.00 + 2000 × 5 / 10000 = 2.00.
                    for (Map<String, String> tp : result) {
                        BigDecimal max = new BigDecimal(tp.get("MAX_AMT"));
                        if (moneyB.compareTo(max) != 1) {
                            // The band containing the amount charges only the remainder above the
                            // previous bound. The total is rounded once, at the end.
                            fee = fee.add(moneyB.subtract(moneyR).multiply(new BigDecimal(tp.get("FEE_RATIO"))).divide(new BigDecimal("10000")));
                            Etf.setChildValue("FeeResult", fee.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                            System.out.println(moneyB +" ~ " + fee + " ~ " + max);
                            return 0;
                        }
                        // A band fully below the amount charges its whole width, then its MAX_AMT
                        // becomes the lower bound of the next band.
                        fee = fee.add(max.subtract(moneyR).multiply(new BigDecimal(tp.get("FEE_RATIO"))).divide(new BigDecimal("10000")));
                        moneyR = max;
                        System.out.println(moneyB +" ~ " + fee + " ~ " + max);
                    }
                }
            }
        } finally {
            // 计算完成 限制最大最小额

            String feeResult = Etf.getChildValue("FeeResult");
            // Both tests compare the unclamped fee. For example, 0.50 with MIN_FEE 1.00 stores
            // 1.00. The return value already chosen in the try is unchanged.
            if (primary != null && feeResult != null && !feeResult.equals("0")) {
                BigDecimal fee = new BigDecimal(feeResult);
                if (fee.compareTo(new BigDecimal(primary.get("MAX_FEE"))) == 1)
                    feeResult = primary.get("MAX_FEE");
                if (fee.compareTo(new BigDecimal(primary.get("MIN_FEE"))) == -1)
                    feeResult = primary.get("MIN_FEE");

                Etf.setChildValue("FeeResult", feeResult);
            }
        }
        // Reached when the mode values match no branch, or the amount exceeds every band. The
        // finally block still clamps whatever FeeResult holds.
        return -1;
    }

}
