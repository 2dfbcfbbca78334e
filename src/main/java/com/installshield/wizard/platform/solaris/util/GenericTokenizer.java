/*
 * Splits a string into a number of tokens fixed by the caller, cutting each token at the first
 * delimiter; that count, not the string, ends the enumeration. nextToken and remaining both
 * consume parseString, so their results depend on call order.
 */
package com.installshield.wizard.platform.solaris.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class GenericTokenizer implements Enumeration {
    private String parseString;
    private String lastToken;
    private String delimiter;
    private int totalTokens = 0;
    private int tokensProcessed = 0;
    private int pivot;
    
    public GenericTokenizer(String parseString, int totalTokens, String delimiter) {
        this.parseString = parseString;
        this.totalTokens = totalTokens;
        this.delimiter = delimiter;
    }
    
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }
    
    private boolean hasMoreTokens() {
        return (tokensProcessed < totalTokens); 
    }
    
    public Object nextElement() {
        return nextToken();
    }
    
    public String nextToken() {
        if(!hasMoreElements())
            throw new NoSuchElementException("no more tokens available");
        
        pivot = parseString.indexOf(delimiter);
        if (pivot != -1) {
            lastToken = parseString.substring(0, pivot);
            parseString = parseString.substring(pivot+1);
        } else {
            // With no delimiter left the tail stays in parseString, so it repeats: "a:b" with ":"
            // and a count of 3 yields a, b, b.
            lastToken = parseString;
        }
        
        tokensProcessed++;
        
        return lastToken;
    }
    
    /*
     * Returns the remaining unparsed portion of the
     * original string in the tokenizer 
     */
    public String remaining() {
        if(!hasMoreElements())
            throw new NoSuchElementException("no more tokens available");
        
        String remainder = parseString;
        
        // No token is counted here, so a later nextToken still runs and returns an empty string.
        parseString = "";
        
        return remainder;
    }

}
