// Stand-in for the crash-reporting SDK's crash kit: an empty marker object.
package com.b.a;

public class a_2 {
    public a_2() {
    }
}
