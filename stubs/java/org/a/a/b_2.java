// Stand-in for org.joda.time.DateTime (Joda-Time, ProGuard name org.a.a.b_2): t_() is now, c() its year.
package org.a.a;

import java.util.Calendar;

public class b_2 {
    private final Calendar calendar = Calendar.getInstance();

    public static b_2 t_() {
        return new b_2();
    }

    public int c() {
        return calendar.get(Calendar.YEAR);
    }
}
