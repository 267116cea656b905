/*
 * Describes a filter's drawable icon resource and the regex string it matches.
 */
package app.filter;

public interface FilterInfo {
   int getIcon();
   
   String getPattern();
}
