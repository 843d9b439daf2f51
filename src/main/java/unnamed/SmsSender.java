/*
 * Sends one text message on a new thread. send starts the thread, and run opens a message
 * connection, builds a message from the stored number and text, sends it, then closes the
 * connection.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{
	private MessageConnection connection;
	private String address;
	private String text;

	public SmsSender (byte port, String number, String message)
	{
		address = number;
		this.text = message;
	}

    public final void  send()
	{
		new Thread (this).start();
	}

    public final void run()
	{
		try
		{
			// Sony Ericsson and LG devices open the connection to the destination
			// number; all others open the local port 5000.
			String platform = System.getProperty("microedition.platform");
			// Lowercasing lets the lg check match the platform name in any letter case.
			if (platform != null) 
				platform = platform.toLowerCase();

			String sonyEriccson = System.getProperty("com.sonyericsson.java.platform");
			if (sonyEriccson != null || (platform != null && platform.indexOf("lg") != -1))
			{
				connection = (MessageConnection)Connector.open("sms://" + address);
			}
			else
			{
				//TODO: parametize. (5000)
				connection = (MessageConnection)Connector.open("sms://:" + 5000);
			}
		}
		catch (Exception e)
		{
		}

		// If opening failed, connection stays null and newMessage throws inside buildMessage,
		// which then returns null, so nothing is sent or closed.
		TextMessage message = buildMessage();
		
		if (message != null)
		{
			try
			{
				connection.send(message);
			}
			catch (Exception e)
			{
			}
			finally
			{
				// The close runs even when send throws, so the connection opened above is released
				// either way.
				try
				{
					connection.close();
				}
				catch (IOException ioe)
				{
				}
			}

		}
	}


	private TextMessage buildMessage()
	{
		try
		{
			// Any failure while creating or filling the message is swallowed, and the method falls
			// through to return null.
			TextMessage textMsg = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);

			textMsg.setAddress("sms://" + address);
			textMsg.setPayloadText(text);

			return textMsg;
		}
		catch (Exception e)
		{
		}

		return null;
	}
}
