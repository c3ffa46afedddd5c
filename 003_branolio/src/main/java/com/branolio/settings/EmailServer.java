package com.branolio.settings;

import com.branolio.common.I18nSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * Outgoing mail server settings, with a shared map of preset servers.
 */
public class EmailServer 
{
	/*------------------------------------------------------------------------------
	 *  M E M B E R
	 *----------------------------------------------------------------------------*/
	private String host;
	private Integer port;
	private boolean ssl;
	private boolean startTls;
	private boolean authenticate;
	private String username;
	private char[] password;
	
	/*------------------------------------------------------------------------------
	 *  C O N S T R U C T O R
	 *----------------------------------------------------------------------------*/
	public EmailServer()
	{
		// Defaults: empty host, port 25, SSL and STARTTLS both on, no authentication. An empty
		// host is what toString reports as no server.
		this("", new Integer(25), true, true, false, "", new char[0]);
	}
	
	public EmailServer(String host, Integer port, boolean ssl, boolean startTls, 
			boolean authenticate, String username, char[] password)
	{
		this.host=host;
		this.port=port;
		this.ssl=ssl;
		this.startTls=startTls;
		this.authenticate=authenticate;
		this.username=username;
		// The password array is stored as given and getPassword returns that same array.
		this.password=password;
	}
	
	/*------------------------------------------------------------------------------
	 *  P U B L I C
	 *----------------------------------------------------------------------------*/
	public String getHost()
	{
		return host;
	}

	public Integer getPort()
	{
		return port;
	}

	public boolean isSsl()
	{
		return ssl;
	}

	public boolean isStartTls()
	{
		return startTls;
	}

	public boolean isAuthenticate()
	{
		return authenticate;
	}

	public String getUsername()
	{
		return username;
	}

	public char[] getPassword()
	{
		return password;
	}
	
	/*------------------------------------------------------------------------------
	 *  M E T H O D S
	 *----------------------------------------------------------------------------*/	
	@Override
	public String toString()
	{
		StringBuffer buffer=new StringBuffer();
		// An empty host means no outgoing server is configured.
		if(host.length()==0)
		{
			return I18nSupport.getString("email.outgoing.none");
		}
		if(authenticate)
		{
			buffer.append(username);
			buffer.append("@");
		}
		buffer.append(host);
		return buffer.toString();
	}
	
	/*------------------------------------------------------------------------------
	 *  P R E S E T S
	 *----------------------------------------------------------------------------*/	
	public static Map<String,EmailServer> presets= new HashMap<String,EmailServer>();
	static{
		//Comcast	SMTP	smtp.comcast.net	587	No	Yes
		presets.put("Comcast", new EmailServer("smtp.comcast.net",587,false,true,true,"",new char[0]));
		
		//Gmail		SMTP	smtp.gmail.com		465	Yes	No
		presets.put("Gmail", new EmailServer("smtp.gmail.com",465,true,false,true,"",new char[0]));
		
		//iCloud	SMTP	smtp.mail.me.com	587	No	Yes
		presets.put("iCloud", new EmailServer("smtp.mail.me.com",587,false,true,true,"",new char[0]));
		
		//Outlook.com	SMTP	smtp.live.com	587	No	Yes
		presets.put("Outlook.com", new EmailServer("smtp.live.com",587,false,true,true,"",new char[0]));
		
		//Yahoo! Mail	SMTP	smtp.mail.yahoo.com		465	Yes	No
		presets.put("Yahoo! Mail", new EmailServer("smtp.mail.yahoo.com",465,true,false,true,"",new char[0]));	
	}
}
