/*
 * Holds an error code, message and details; the values are set only in the constructor, through
 * private setters, and are read back through getters.
 */
package com.api.connection.gateway;

public class GatewayError 
{
	private int errorCode;
	private String errorDetails;
	private String errorMessage;	
	
	private void setErrorCode(int errorCode) 
	{
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() 
	{
		return errorCode;
	}

	private void setErrorMessage(String errorMessage) 
	{
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() 
	{
		return errorMessage;
	}

	private void setErrorDetails(String errorDetails) 
	{
		this.errorDetails = errorDetails;		
	}
	
	public String getErrorDetails() 
	{
		return errorDetails;
	}
	
	/**
	 * Takes code, then message, then details; the values are stored without checks.
	 */
	public GatewayError(int errorCode, String errorMessage, String errorDetails)
	{
		setErrorCode(errorCode);
		setErrorMessage(errorMessage);
		setErrorDetails(errorDetails);
	}
}
