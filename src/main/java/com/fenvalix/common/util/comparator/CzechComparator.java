/*
 * Compares strings in a Czech alphabetical order that is set by its own collation rule string, not
 * by the platform locale.
 */
package com.fenvalix.common.util.comparator;

import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.Comparator;

public class CzechComparator implements Comparator<String> {
    /**
     * In these rules '<' starts a new letter, ';' adds an accent variant and ',' a case variant.
     * So CH sorts as one letter after H, Č sorts after C, and digits come after every letter.
     */
    private static String rules = "< ' ' < A,a;Á,á;À,à;Â,â;Ä,ä;Ą,ą < B,b < C,c;Ç,ç < Č,č < D,d;Ď,ď < E,e;É,é;È,è;Ê,ê;Ě,ě < F,f < G,g < H,h < CH,Ch,cH,ch < I,i;Í,í < J,j < K,k < L,l;Ľ,ľ;Ł,ł < M,m < N,n;Ň,ň < O,o;Ó,ó;Ô,ô;Ö,ö < P,p < Q,q < R,r;Ŕ,ŕ < Ř,ř < S,s < Š,š < T,t;Ť,ť < U,u;Ú,ú;Ů,ů;Ü,ü < V,v < W,w < X,x < Y,y;Ý,ý < Z,z;Ż,ż < Ž,ž < 0 < 1 < 2 < 3 < 4 < 5 < 6 < 7 < 8 < 9";
    private RuleBasedCollator comparator;

    public CzechComparator() throws ParseException {
        comparator = new RuleBasedCollator(rules);
    }

    public int compare(String o1, String o2) {
        return comparator.compare(o1, o2);
    }
    public static void main(String[] args) {

    }
}
