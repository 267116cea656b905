/*
 * Names a filter by its label and narrows an incident list to the matching entries.
 */
package app.filter;

import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;

public interface IncidentFilter {
   String getLabel();
   
   ArrayList<Incident> filter(ArrayList<Incident> incidents);
}
