/*
 * Fetches HTTP resources with Apache HttpClient, either into files or into a string. download_file
 * writes into a sibling file named location plus ".download" and accepts it only when its byte
 * count equals check_size, then renames it onto location. When that sibling is already there from
 * an earlier call, download_file asks for the rest with a Range header, saves it to a further
 * ".part2" file and appends it. simple_download streams a response straight into location with no
 * size check, and download_string returns the body as text. Each method builds its own client and
 * shuts its connection manager down in finally, so calls share no state apart from the files on
 * disk.
 */
package com.syrino.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Download file over http, support continuous transport.
 */
public final class TpUtilDownloader {
	
	/**
	 * Chunk size for every read loop here; each call allocates one buffer and reuses it for the
	 * response stream and for the merge copy.
	 */
	private final static int BUFFER_SIZE = 1024; 
	
	/**
	 * Returns true when location ends up holding exactly check_size bytes. A call does one of four
	 * things: a fresh download, renaming an already complete .download file, deleting an oversized
	 * one, or resuming a short one. A resume that still ends short returns false but leaves a
	 * longer .download file, so callers retry by calling again with the same arguments. Example:
	 * check_size 1000 and a 400-byte .download file lead to a request for bytes=400- that should
	 * deliver 600 bytes.
	 */
	public static boolean download_file(String url, String location, long check_size)
	{
		File file = new File(location);
	    // getParentFile() is null for a bare file name, so location needs a directory part.
	    if (!file.getParentFile().exists()) {
	    	file.getParentFile().mkdirs();
	    }
	    
		EasyLog.pushLogTag("download");
		
		boolean res = false;			
		boolean success_download = false;
		
		File target_file = new File(location);
		// A target that already has the expected size counts as done without any network access;
		// size is the only check made.
		if(target_file.exists() && (target_file.length() == check_size))
		{
			EasyLog.tdOut("\u6587\u4ef6\u5df2\u7ecf\u5b58\u5728,\u6821\u9a8c\u5927\u5c0f\u4e5f\u4e00\u81f4,\u76f4\u63a5\u6210\u529f\u8fd4\u56de,\u4e0d\u91cd\u590d\u4e0b\u8f7d");
			return true;
		}
		
		// Partial data lives under this name, so location only ever appears through a rename after
		// a full-size download.
		String download_filename = location + ".download";
		File download_file = new File(download_filename);	
		
		InputStream in = null;
		OutputStream out = null;
		byte[] buffer = new byte[BUFFER_SIZE]; 
		
		// 下载文件不存在,按正常流程下载.
		if(!download_file.exists())
		{			
			long file_size_from_header = 0; 
		    HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			
			try {
				Header[] headers = httpGet.getAllHeaders();
				EasyLog.tdOut("headers array length is "+headers.length);
				for (int i = 0; i < headers.length; i++) {
					EasyLog.tdOut("header name is "+headers[i].getName()+", value is "+headers[i].getValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    try
		    {
		    	HttpResponse httpResponse = httpClient.execute(httpGet);
		    	try {
		    		// Content-Length is only compared with check_size and logged; the copy below
		    		// neither stops at it nor relies on it.
		    		Header file_size_header = httpResponse.getFirstHeader("Content-Length");
		    		if (file_size_header != null) {
						file_size_from_header = Long.parseLong(file_size_header.getValue());
						if(file_size_from_header != check_size)
						{
							res = false;
							EasyLog.tdOut("check_size\u548cheader\u4e2d\u7684size\u6587\u4ef6\u5927\u5c0f\u4e0d\u540c,\u65e0\u6cd5\u6821\u9a8c");
						}
					}
				} catch (Exception e) {
					EasyLog.tdOut("unknown file size");
					e.printStackTrace();
					// A missing or unparsable length does not abort the download; success is
					// judged by the bytes actually written.
					file_size_from_header = check_size;
				}
		    	
			    int rcode = httpResponse.getStatusLine().getStatusCode();  	
			    EasyLog.tdOut("http\u72b6\u6001\u7801\u662f "+rcode);
			    // Any status other than 200, including 206, ends the call here with false before
			    // any file is created; finally still shuts down the client.
			    if(rcode != HttpStatus.SC_OK)
			    {
			    	res = false;
			    	return res;
			    }
			    in = httpResponse.getEntity().getContent();
			    out = new FileOutputStream(download_filename);
			    try
			    {
				    int read_size = 0;
				    long written_size = 0;
				    EasyLog.tdOut("\u5f00\u59cb\u4ecehttp in stream\u4e2d\u8bfb\u6570\u636e,\u5199\u5230\u6587\u4ef6\u8f93\u51fa\u6d41");
				    while( (read_size = in.read(buffer, 0, BUFFER_SIZE)) != -1)
				    {
				    	out.write(buffer, 0, read_size);
				    	written_size += read_size;
				    }
				    EasyLog.tdOut("\u8bfb\u5199\u5b8c\u6210");
				    // Success needs the exact count. For check_size 5000, a stream that ends after
				    // 4096 bytes leaves the .download file in place for a later resume.
				    if(written_size == check_size)
				    	success_download = true;
				    else 
				    	success_download = false;
			    }
			    catch(IOException ioe)
			    {
			    	EasyLog.tdOut("catch an ioexception in while read write");
			    	ioe.printStackTrace();
			    }
			}
			catch(IOException ioe)
			{
				EasyLog.tdOut("execute io \u5f02\u5e38");
				ioe.printStackTrace();
				res = false;
			}
			finally
			{
				if(in != null) {
					try
					{
						in.close();
					}
					catch(IOException ioe)
					{
						EasyLog.tdOut("close http in stream exception");
						ioe.printStackTrace();
						res = false;
					}
				}
				if(out != null)
				{
					try
					{
						out.flush();
						out.close();
						// The rename happens only after the output is closed, so the renamed file
						// holds all flushed bytes; a short download keeps the partial file for the
						// resume branch.
						if(success_download)
						{
							//文件下载完成了,先检查目标文件存不存在,并删除.保证改名能改成功.
							if(target_file.exists()) {
								target_file.delete();
							}
							res = download_file.renameTo(target_file);
							if(res)
								EasyLog.tdOut("\u6b63\u5e38\u4e0b\u8f7d\u6210\u529f");
						}
						else
						{
							EasyLog.tdOut("\u672a\u6210\u529f\u4e0b\u8f7d,\u4e0d\u6539\u6587\u4ef6\u540d");
						}
					}
					catch(IOException ioe)
					{
						EasyLog.tdOut("close file output stream exception");
						ioe.printStackTrace();
						res = false;
					}
				}
				httpClient.getConnectionManager().shutdown();
			}
		}
		else // 下载文件已经存在,按照断点下载流程,首先进行Range协议探测 
		{ 
			long download_file_length = download_file.length();
			// 如果已经下载的大小等于要下载的总大小,就改名完成
			if(download_file_length == check_size)
			{
				if(target_file.exists())
				{
					//先删除目标文件,再把下载文件重命名.
					if(target_file.delete())
					{
						res = download_file.renameTo(target_file);
					}
					else
					{						
						res = download_file.renameTo(target_file);
					}
				}
				else
				{
					res = download_file.renameTo(target_file);
				}
			}			
			else if(download_file_length > check_size)
			{
				EasyLog.tdOut("\u4e0b\u8f7d\u5230\u7684\u6587\u4ef6\u5927,\u5f02\u5e38...");
				// 下载出来的文件出现大于原始文件异常,删除文件,下次重新下载.
				download_file.delete();
				res = false;
			}
			else // 必须续传 Range
			{
				long o_size = download_file.length();
				long remain_size = 0;
				long append_size = 0;
				// Example: check_size 1000 with 400 bytes on disk gives remain_size 600 and a
				// Range of bytes=400-, because byte positions are zero-based and the range is
				// open-ended.
				remain_size = check_size - o_size;			
				EasyLog.tdOut("remain file size is "+remain_size);
				// The remainder goes to its own file first, so the existing partial data is only
				// extended after the response has been read.
				String remain_file_name = download_filename+".part2";
				String download_range = "bytes=" + o_size + "-";
				EasyLog.tdOut("range string is "+download_range);
				File remain_d_file = new File(remain_file_name);				
				long written_size = 0;
				int read_size = 0;			
				boolean merge_success = false;
				InputStream mfins = null;
				OutputStream mfouts = null;
				HttpClient httpClient = new DefaultHttpClient();
				
				try
				{
					HttpGet httpGet = new HttpGet(url);
					// 添加 Range Header
					httpGet.addHeader("RANGE", download_range);		
					HttpResponse httpResponse = httpClient.execute(httpGet);
					EasyLog.tdOut("execute http get request");
					
					// The Content-Range value is not parsed; only its absence is logged, and the
					// status code decides what happens.
					Header content_range_header = httpResponse.getFirstHeader("Content-Range");	
					if(content_range_header == null)
					{
						EasyLog.tdOut("content-range is null ");
					}
					
					int rcode = httpResponse.getStatusLine().getStatusCode();					
					EasyLog.tdOut("range http\u72b6\u6001\u7801\u662f "+rcode);
					// 只有 206 是续传的内容; 200 是整个文件, 删除已下载的部分, 下次重新下载
					if(rcode == HttpStatus.SC_OK)
						download_file.delete();
				    // Returning here still runs finally, which shuts down the client; in and out
				    // are still null, so no merge takes place.
				    if(rcode != HttpStatus.SC_PARTIAL_CONTENT)
				    {
				    	EasyLog.tdOut("\u8fd4\u56de\u72b6\u6001\u7801\u5f02\u5e38");
				    	return false;
				    }

				    in = httpResponse.getEntity().getContent();
				    // This stream truncates, so a leftover .part2 from an earlier call is
				    // overwritten rather than appended to.
				    out = new FileOutputStream(remain_file_name);					
					try {
						while ((read_size = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
							out.write(buffer, 0, read_size);
							written_size += read_size;
						}
						// 正常下载完成标记.
						if (written_size == remain_size)
							success_download = true;					
						else
							success_download = false;
					} catch (IOException ioe) {
						// After a read failure, the bytes already received are still merged below,
						// so the progress counts for the next resume.
						success_download = false;
						out.flush();
						ioe.printStackTrace();
					}				
				}
				catch(Exception e)
				{
					e.printStackTrace();
					res = false;
				}
				finally
				{
					if(in != null)
					{
						try 
						{
							in.close();
						} 
						catch (IOException ioe) 
						{
							ioe.printStackTrace();
							res = false;
						}
					}
					// The client is shut down before the merge because the merge only touches
					// local files.
					httpClient.getConnectionManager().shutdown();
					if(out != null)
					{
						try
						{
							// 断点续传... 遇到网络异常没下完,进行续传合并操作.
							out.flush();
							out.close();
							// An empty or absent .part2 means nothing arrived, so the merge and
							// every later size check are skipped and res keeps its earlier value.
							if(remain_d_file.exists() && remain_d_file.length() > 0)
							{
								// 续传操作,把第二次下载到的新文件的内容续写到旧的文件中,
								// 再把下载完整的文件改名.删除新文件.
								if(success_download)
								{
									// 续传下载成功,服务器端续传点之后的文件内容和原内容合并起来.
									mfins = new FileInputStream(remain_file_name);
									// Append mode places the new bytes after the o_size bytes
									// already in the .download file.
									mfouts = new FileOutputStream(download_file, true);
									while ((read_size = mfins.read(buffer, 0, BUFFER_SIZE)) != -1)
									{
										mfouts.write(buffer, 0, read_size);
										append_size += read_size;
									}
								}
								else
								{								
									// 续传下载不成功,也把已下载到的部分合并到旧文件中.
									mfouts = new FileOutputStream(download_file, true);
									mfins = new FileInputStream(remain_file_name);
									while ((read_size = mfins.read(buffer, 0, BUFFER_SIZE)) != -1)
									{
										mfouts.write(buffer, 0, read_size);
										append_size += read_size;
									}
								}
								merge_success = true;
							}

						}
						catch(IOException ioe)
						{
							ioe.printStackTrace();
							res = false;
						}
						finally
						{
							if(mfins != null)
								try {
									mfins.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							if(mfouts != null)
								try {
									mfouts.flush();
									mfouts.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							
							if(merge_success)
							{								
								// 合并完成,成功下载完整文件
								if(append_size + o_size == check_size) {
									EasyLog.tdOut("\u5408\u5e76\u4e0b\u8f7d\u5b8c\u6210,size\u6821\u9a8c\u6210\u529f!");
									res = download_file.renameTo(target_file);
									EasyLog.tdOut("renameTo result is "+res);
									// 删除多余的部分下载的down.part文件
									if(remain_d_file.exists() && remain_d_file.delete() && res)
									{
										res = true;
									}
									else
									{
										res = false;
									}
									EasyLog.tdOut("delete download.part2 result is "+res);
								}
								// 合并后文件大小仍小于总大小
								else if(append_size + o_size < check_size)
								{
									EasyLog.tdOut("\u4e0a\u6b21\u4e0b\u8f7d\u5927\u5c0f "+ o_size + " \u672c\u6b21\u4e0b\u8f7d\u5927\u5c0f "+ append_size +" \u65b0\u6587\u4ef6\u5927\u5c0f" + (append_size + o_size));
									EasyLog.tdOut("\u6267\u884c\u4e86\u4e00\u6b21\u5408\u5e76\u64cd\u4f5c,\u4f46\u6574\u4e2a\u6587\u4ef6\u8fd8\u672a\u5b8c\u5168\u4e0b\u8f7d\u5b8c\u6210!");						
									// 合并操作完成后,下载文件还不完整,返回失败,下次续传
									// 删除多余的部分下载的down.part文件
									remain_d_file.delete();
									// The longer .download file remains, so the next call resumes
									// from the new offset; for example, 400 + 250 gives
									// bytes=650-.
									res = false;
								}
							}
						}
					}				  
				} 			
			}		 		
		}
		return res;
	}
	
	/**
	 * Copies a 200 response body straight into location, with no size check and no temporary file.
	 * A non-200 status, any exception or a failed close yields false, and a copy interrupted
	 * midway leaves a truncated file at location.
	 */
	public static boolean simple_download(String url, String location)
	{
		InputStream in = null;
		OutputStream out = null;
		boolean res;
		File file = new File(location);
	    if (!file.getParentFile().exists()) {
	    	file.getParentFile().mkdirs();
	    }
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE]; 
			HttpGet request = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(request);
			if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return false;
			in = httpResponse.getEntity().getContent();
			out = new FileOutputStream(location);
			int read_size = 0;
		    while( (read_size = in.read(buffer, 0, BUFFER_SIZE)) != -1)
		    {
		    	out.write(buffer, 0, read_size);
		    }
		    res = true;
		}
		catch(Exception e)
		{
			EasyLog.teOut("simple download exception");
			e.printStackTrace();
			res = false;
		}
		finally
		{
			if(in != null) {
				try
				{
					in.close();
				}
				catch(IOException ioe)
				{
					EasyLog.tdOut("close http in stream exception");
					ioe.printStackTrace();
					res = false;
				}
			}
			if(out != null)
			{
				try
				{
					out.flush();
					out.close();
				}
				catch(IOException ioe)
				{
					EasyLog.tdOut("close file out stream exception");
					ioe.printStackTrace();
					res = false;
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		return res;
	}	
	
	/**
	 * Reads a 200 response line by line using the platform default charset and appends "\n" after
	 * every line. A body without a trailing newline therefore gains one, and CRLF endings become
	 * LF. Returns null on a non-200 status or any failure.
	 */
	public static String download_string(String url)
	{
		BufferedReader in = null;
		boolean res;
		StringBuilder sb = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpGet request = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(request);
			if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			String line;
		    while((line = in.readLine()) != null)
		    {
		    	sb.append(line + "\n");
		    }
		    res = true;
		}
		catch(Exception e)
		{
			EasyLog.tdOut("exception in download_string execute read write");
			e.printStackTrace();
			res = false;
		}
		finally
		{
			if(in != null) {
				try
				{
					in.close();
				}
				catch(IOException ioe)
				{
					EasyLog.tdOut("close http in stream exception");
					ioe.printStackTrace();
					res = false;
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		// res becomes true only after every line has been read and is reset if closing fails, so a
		// partial body is never returned.
		return res ? sb.toString() : null;
	}
	
}
