/*
 * Static helpers that send raw ISO 15693 commands to a tag through Android's NfcV and return the
 * raw answer, with the flag byte at index 0. Each helper starts from the placeholder {1}, so a
 * caller sees 1 at index 0 when nothing usable arrived. activateTag sets the active mark on the
 * NfcScanRecord, and the read and write helpers use it to choose between two forms. The 0x0A form
 * carries a two-byte block address, low byte first. The 0x02 form sends only the low byte.
 * readPages builds longer reads out of readBlock's 32-block chunks.
 */
package com.fenvania.device;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import com.fenvania.tempnfc.HexUtils;
import com.fenvania.tempnfc.NfcScanRecord;

public class NfcTransceiver
{
	/**
	 * Sends an inventory request with a mask length of 0; callers poll it until the flag byte is
	 * 0.
	 */
	public static byte[] sendStatus(Tag tagHandle)
	{
		byte[] res = new byte[] { (byte)1 };
		byte[] statusCommand = new byte[] { (byte)0x26, (byte)0x01, (byte)0x00 };
		boolean retry = true;
		int counter = 1;
		// Because counter starts at 1 and the limit is 2, an error flag or an exception ends the
		// loop after one attempt; retrying is left to the caller's polling.
		while (retry)
		{
			retry = false;
			try
			{
				NfcV nfc = NfcV.get(tagHandle);
				if (!nfc.isConnected())
				{
					nfc.close();
					nfc.connect();
				}
				res = nfc.transceive(statusCommand);
				nfc.close();
				if (res[0] == 0)
				{
					break;
				}
				// An answer with an error flag counts as a try, as an exception does
				retry = ++counter < 2;
			}
			catch (Exception e)
			{
				counter ++;
				if (counter < 2)
				{
					retry = true;
				}
			}
		}
		return res;
	}
	
	/**
	 * Tries the get-system-info command 0x2B with flags 0x0A and then 0x02, stopping at the first
	 * answer with flag 0. Returns the last answer, or {1} if both attempts threw.
	 */
	public static byte[] activateTag(Tag tagHandle, NfcScanRecord nfcReader)
	{
		byte[] res = new byte[] { (byte)1 };
		nfcReader.setActive(true);
		byte[] command = new byte[] { (byte)0x0A, (byte)0x2B };
		for (int i = 0; i <= 1; i++)
		{
			try
			{
				NfcV nfc = NfcV.get(tagHandle);
				nfc.close();
				nfc.connect();
				res = nfc.transceive(command);
				nfc.close();
				if (res[0] == 0)
				{
					break;
				}	
			}
			catch (Exception e)
			{
				// An exception from either attempt leaves the tag marked inactive. For example, if
				// the first attempt throws and the second succeeds, later reads use the one-byte
				// address form.
				nfcReader.setActive(false);
				//The NFC exception should not break the loop as we are trying two different options. 
				//If the second option fails we go with it and let failure go up the stack
			}
			// Switches to the 0x02 form for the second pass; after the second pass the value is
			// unused.
			command = new byte[] { (byte)0x02, (byte)0x2B };
		}
		return res;
	}

	/**
	 * Sends read-multiple-blocks (0x23); blockCount is one less than the number of blocks. Returns
	 * the raw answer.
	 */
	public static byte[] readBlock(Tag tagHandle, byte[] address, byte blockCount, NfcScanRecord tagInfo)
	{
		byte[] result = new byte[] { (byte)1 };
		// address is high byte first, so the command sends address[1] and then address[0].
		byte[] readCommand_ssi = new byte[] { (byte)0x0A, (byte)0x23, address[1], address[0], blockCount };// 0A - Custom_ssi (0x0a = 2 byte addressing)
		byte[] readCommand = new byte[] { (byte)0x02, (byte)0x23, address[1], blockCount };  
		byte[] cmd = readCommand;
		if (tagInfo.isActive())
		{
			cmd = readCommand_ssi;
		}
		boolean retry = true;
		int counter = 1;
		// An error flag or an exception bumps counter, and the loop stops at 3, so at most two
		// tries are made.
		while (retry)
		{
			retry = false;
			try
			{
				NfcV nfc = NfcV.get(tagHandle);
				nfc.close();
				nfc.connect();
				result = nfc.transceive(cmd);
				if (result[0] == (byte)0x00)
				{
					break;
				}
				// An error flag counts as a try, as an exception does; two tries here.
				retry = ++counter < 3;
			}
			catch(Exception ex)
			{
				counter ++;
				if (counter < 3)
				{
					retry = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads one block with 0x20, making a single attempt under the same counter rule as
	 * sendStatus.
	 */
	public static byte[] readBlockAt(Tag tagHandle, byte[] address, NfcScanRecord tagInfo)
	{
		byte[] result = new byte[] { (byte)1 };
		byte[] readCommand_ssi = new byte[] { (byte)0x0A, (byte)0x20, address[1], address[0] };// 0A - Custom_ssi (0x0a = 2 byte addressing)
		byte[] readCommand = new byte[] { (byte)0x02, (byte)0x20, address[1] };
		byte[] cmd = readCommand_ssi;
		if (!tagInfo.isActive())
		{
			cmd = readCommand;
		}
		boolean retry = true;
		int counter = 1;
		while (retry)
		{
			retry = false;
			try
			{
				NfcV nfc = NfcV.get(tagHandle);
				// When the tag has no NfcV technology, the loop ends and returns the placeholder
				// {1}.
				if (nfc != null)
				{
					if (!nfc.isConnected())
					{
						nfc.close();
						nfc.connect();
					}
					result = nfc.transceive(cmd);
					if (result[0] == (byte)0x00)
					{
						break;
					}
					retry = ++counter < 2;
				}
			}
			catch(Exception ex)
			{
				counter ++;
				if (counter < 2)
				{
					retry = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Like NfcReadTask.readBlocks, but counts chunks from the aligned start and publishes no
	 * progress. Base 40 with 40 blocks gives (40 + 8) / 32 = 1 remainder 16, so two chunks
	 * covering blocks 32 to 95; the first 8 * 4 = 32 bytes are then skipped.
	 */
	public static byte[] readPages(Tag tagHandle, byte[] address, byte[] blockCount, NfcScanRecord tagInfo)
	{
		int numBlocks                   = HexUtils.bytesToInt(blockCount);
		int baseAddr                    = HexUtils.bytesToInt(address);
		int chunkStartBlock             = ((baseAddr/32)*32) ;
		int chunkCount                  = (numBlocks + baseAddr % 32) / 32;
		if ((numBlocks + baseAddr % 32) % 32 != 0) {chunkCount ++;}
		
		byte[] target                   = HexUtils.intToBytes(chunkStartBlock);
		byte[] collected                = new byte[(chunkCount * 128 + 1)];
		byte[] res                      = new byte[(numBlocks * 4 + 1)];
		
		byte[] lastBlock                = HexUtils.hexToBytes(HexUtils.padHex(tagInfo.getItems(),4));
		
		for (int i = 0; i < chunkCount; i++)
		{
			int byte1 = target[0] + (i*32)/256;
			int byte0 = target[1] + (i*32)-(byte1*256);
			
			boolean negativeExtraByte1 = (target[0] < 0);
			boolean negativeExtraByte0 = (target[1] < 0);
			
			if (negativeExtraByte1) byte1 = target[0] + 256 + (i*32)/256;
			if (negativeExtraByte0) byte0 = target[1] + 256 + (i*32)-(byte1*256);
			
			if (byte1 * 256 + byte0 > HexUtils.bytesToInt(lastBlock))
			{
				//DO not read beyond maximum....
			}
			else
			{
				byte[] result = NfcTransceiver.readBlock(tagHandle, new byte[] { (byte) byte1, (byte) byte0 }, (byte) 31, tagInfo);
				if (result == null || result.length < (32*4) + 1)
				{
					return new byte[] { (byte)1 };
				}
				if (result[0] == (byte)1)
				{
					return result;
				}
				else
				{
					if (i == 0)
					{
						for (int j = 0; j <= (32*4); j++)
						{
							collected[j] = result[j];
						}
					}
					else
					{
						for (int j = 1; j <= (32*4); j++)
						{
							collected[(i*32*4) + j] = result[j];
						}
					}
				}
			}
		}
		//We read from the very first block regardless of where the user wanted to start from. So now we will trim the byte array
		int skippedBytes = (baseAddr % 32)*4;
		for(int j =1; j <= (numBlocks*4); j++){res[j]=collected[j+skippedBytes];}
		return res;
	}
	
	/**
	 * Writes one four-byte block with 0x21 in a single attempt; data must hold at least four
	 * bytes.
	 */
	public static byte[] writeBlock(Tag tagHandle, byte[] address, byte[] data, NfcScanRecord tagInfo)
	{
		byte[] result = new byte[] { (byte)1 };
		
		byte[] writeCommand_ssi = new byte[] { (byte)0x0A, (byte)0x21, address[1], address[0], data[0], data[1], data[2], data[3] };// 0A - Custom
		byte[] writeCommand = new byte[] { (byte)0x02, (byte)0x21, address[1], data[0], data[1], data[2], data[3] };
		byte[] cmd = writeCommand_ssi;
		if (!tagInfo.isActive())
		{
			cmd = writeCommand;
		}
		boolean retry = true;
		int counter = 1;
		while (retry)
		{
			retry = false;
			try
			{
				NfcV nfc = NfcV.get(tagHandle);
				if (nfc != null)
				{
					if (!nfc.isConnected())
					{
						nfc.close();
						nfc.connect();
					}
					result = nfc.transceive(cmd);
					if (result[0] == (byte)0x00)
					{
						break;
					}
					retry = ++counter < 2;
				}
			}
			catch(Exception ex)
			{
				counter ++;
				if (counter < 2)
				{
					retry = true;
				}
			}
		}
		return result;
	}
}
