/*
 * Removes every direct child of the element at the top of the Etf context whose name appears in a
 * slash-separated list, then returns 0.
 */
package mirevel.pay.module.business.filter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Named;

import org.dom4j.Element;

import mirevel.engine.context.Etf;

public class EtfFilter {
    @Named("EtfFilter")
    public static int filter(@Named("ELMS")String elms){
        Set<String> elmNames = new HashSet<String>();
        // "A/B" gives {A, B} and duplicates collapse; only direct children are compared, so deeper
        // descendants named A or B stay.
        elmNames.addAll(Arrays.asList(elms.split("/")));
        Element elm = Etf.peek();
        List<Element> elmL = elm.elements();
        for(Element tmp:elmL){
            if(elmNames.contains(tmp.getName())){
                elm.remove(tmp);
            }
        }
        return 0;
    }
}
