package bu.util;

import java.io.Serializable;

/**
 * An empty serializable base element.
 */
public class Element implements Serializable {

}
