/*
 * An ArrayList of Integer under its own type name, adding no members.
 */
package app.common;

import java.util.ArrayList;

public class IntegerList extends ArrayList<Integer> {

}
