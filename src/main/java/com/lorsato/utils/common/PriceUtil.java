/*
 * Formats integer amounts in cents as decimal price strings, always using '.' as the separator
 * whatever the device locale.
 */
package com.lorsato.utils.common;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 价格工具
 */
public class PriceUtil {

    private PriceUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * Always gives two decimals: 1234 becomes "12.34" and 5 becomes "0.05"; zero short-circuits to
     * "0.00".
     */
    public static String getPriceTwo(long m) {
        if (m == 0) {
            return "0.00";
        }

        try {
            NumberFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            double mm = m;
            return format.format(mm / 100);
        } catch (Exception e) {
            LogUtil.e(e);
            return String.valueOf(m / 100.0);
        }
    }


    /**
     * Drops trailing zeros after rounding to cents: 1250 gives "12.5", 1200 gives "12", and 120000
     * gives "1200" because toPlainString avoids the "1.2E+3" form.
     */
    public static String getPrice(long m) {
        if (m == 0) {
            return "0";
        }

        try {
            NumberFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            double mm = m;
            BigDecimal bigDecimal = new BigDecimal(format.format(mm / 100));
            return bigDecimal.stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            LogUtil.e(e);
            return String.valueOf(m / 100.0);
        }
    }
}
