/*
 * Builds HTML fragments from ordered maps for display in WebViews. It produces one table per bet
 * with a coloured win or loss marker in the title, a sequence of such tables for several bets, and
 * a plain statistics table. Each map's iteration order becomes the row order.
 */
package net.valnelio.calculator.playbets;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class PreFormatData {
	
	String head = "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-2\" /><head><body>";
	String end = "</body></html>";
	
	/**
	 * A green up arrow marks a won bet's title and a red down arrow a lost one, selected by betWin
	 * 2 and 1.
	 */
	String strWin = "<span style='color: green;'>&uArr;</span>";
	String strLost = "<span style='color: red;'>&dArr;</span>";
	
	public String formatBet(LinkedHashMap htData, String levelTitle, int betWin ){
		
		String data = "";
		String title = "<div style='color: black; text-align: center; font-size: 14px;'>";
		
		// Any betWin other than 2 or 1 renders the title without arrows.
		if( betWin == 2 ){
			title += this.strWin + levelTitle + this.strWin;
		} else if( betWin == 1 ){
			title += this.strLost + levelTitle + this.strLost;
		} else {
			title += levelTitle;
		}
		title += "</div>";
		
		data += "<div><table style='color: gray;'>";

        Iterator iterator = htData.keySet().iterator();  
        
        while (iterator.hasNext()) {  
           String str = (String)iterator.next();  
           // Each map entry becomes one row, with the key in bold and the value as plain cell
           // text.
           String row = "<tr ><td><b>" + str + "</b></td><td>" + htData.get(str) + "</td></tr>";
           data += row; 
        }    		
               
        data += "</table></div>";
        
        return title + data;
	}
	
	/**
	 * The first entry becomes the title, the rest become table rows.
	 */
	private String formatBet(LinkedHashMap htData, int betWin ){
		
		String data = "";
		String title = "";
		String row = "";
		// The first entry becomes the centred title "key value" instead of a table row; row is
		// still empty on that pass, so nothing is appended for it.
		Boolean firstRow = true; 
		
		data += "<div><table style='color: black; font-size: 12px;'>";

        Iterator iterator = htData.keySet().iterator();  
        
        while (iterator.hasNext()) {  
           String str = (String)iterator.next();  
           
           if( firstRow ){
        	   firstRow = false;
        	   title = "<div style='color: gray; text-align: center; font-size: 14px;'>";
        	   
        	   if( betWin == 2 ){
        		   title += this.strWin + str + " " + htData.get( str ) + this.strWin;
        	   } else if( betWin == 1 ){
        		   title += this.strLost + str + " " + htData.get( str ) + this.strLost;
        	   } else {
        		   title += str + " " + htData.get( str );
        	   }       	   
        	   title += "</div>";
           } else {
        	   row = "<tr ><td><b>" + str + "</b></td><td>" + htData.get(str) + "</td></tr>";
           }
           
           
           data += row; 
        }    		
               
        data += "</table></div>";


        
        return title + data;
	}	
	
	/**
	 * Expects Integer keys mapped to inner LinkedHashMaps that each hold a "betWin" Integer; each
	 * bet becomes one title followed by a table.
	 */
	public String formatBets( LinkedHashMap htData ){
		
		String data = "";
        Iterator iterator = htData.keySet().iterator();  
        
        while (iterator.hasNext()) { 
        	
			Integer betId = (Integer)iterator.next(); 	
			LinkedHashMap hashBet = (LinkedHashMap)htData.get( betId ) ;
			
			int betWin = (Integer)hashBet.get("betWin");
			// betWin is removed so that it does not appear as a table row; this changes the
			// caller's inner map.
			hashBet.remove( "betWin" );
			
	        data += this.formatBet( hashBet, betWin );
			
        }  
        

        data += "<br />";
        
		return data;
   			
	}

	
	public String getStatistics( LinkedHashMap htData ){
		
		// The title div is left empty, so only the table shows content.
		String title = "<div style='color: black; text-align: center; font-size: 14px;'>";
		title += "</div>";
		
		String data = "<div><table style='color: gray;'>";

        Iterator iterator = htData.keySet().iterator();  
        
        while (iterator.hasNext()) {  
           String str = (String)iterator.next();  
           String row = "<tr ><td><b>" + str + "</b></td><td>" + htData.get(str) + "</td></tr>";
           data += row; 
        }    		              
        data += "</table></div>";
        
        return title + data;
	}	
	
}
