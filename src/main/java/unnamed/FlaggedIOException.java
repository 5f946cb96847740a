/*
 * An IOException with a public mutable boolean flag; neither constructor sets it, so it starts
 * false.
 */
package unnamed;

import java.io.IOException;

public class FlaggedIOException extends IOException
{

	 public boolean flag;
	 public FlaggedIOException(String message, Throwable cause) {
		super(message, cause);
	    
	    }
    
    public FlaggedIOException(String message){
    	super(message);
    }
    
  
}
