/*
 * open and close return true without touching any file. test writes sample values into a private
 * preferences file named test2 and logs them as read back. It then parses an XML file from
 * external storage with DocumentBuilder and logs the root element, its first child, each child
 * node's type, name and value, and the attr attribute of child 1.
 */
package com.syrino.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TpSysXml {
	public TpSysXml() {
	}
	
	public boolean open(String file) {
		return true;
	}
	
	private void test2() {
		SharedPreferences sp = TpAppConfig.getContext().getSharedPreferences("test2", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("test", true);
		editor.putFloat("test_float", 2323.2324f);
		editor.putInt("test_int",23289893);
		editor.putLong("test_long", 232398979898L);
		editor.putString("test_string", "this is a string");
		// commit writes synchronously and reports success; the apply that follows queues an
		// asynchronous write of the same state.
		editor.commit();
		editor.apply();
		EasyLog.dOut("committed");
		EasyLog.dOut("test is " + sp.getBoolean("test", false));
		EasyLog.dOut("test is " + sp.getFloat("test_float", 0));
		EasyLog.dOut("test is " + sp.getInt("test_int", 0));
		EasyLog.dOut("test is " + sp.getLong("test_long", 0));
		EasyLog.dOut("test is " + sp.getString("test_string", ""));
	}
	
	public void test() {
		test2();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Entity references stay as reference nodes instead of being replaced by their text.
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = null;
		Document doc;
		InputStream in = null;
		try {
			db = dbf.newDocumentBuilder();
			in = new FileInputStream("/mnt/sdcard/test.xml");
			doc = db.parse(in);
			Element root = doc.getDocumentElement();
			EasyLog.dOut("item 0 name is " + root.getNodeName() + " value is " + root.getNodeValue());
			
			Node chld = root.getFirstChild();
			// With indented XML the first child is usually a whitespace text node, hence the type
			// check before casting.
			if (chld.getNodeType() == Node.ELEMENT_NODE) {
				EasyLog.dOut("node type is elem");
				Element ch = (Element)chld;
				EasyLog.dOut("item 0 name is " + ch.getNodeName() + " value is " + ch.getNodeValue());
			}
			else {
				EasyLog.dOut("node type is not elem" + chld.getNodeType());
			}
			
			NodeList children = root.getChildNodes();
			for (int i=0;i<children.getLength();++i) {
				Node node = children.item(i);
				EasyLog.dOut("node " + i + " type is " + node.getNodeType());
				EasyLog.dOut("node " + i + " name is " + node.getNodeName());
				EasyLog.dOut("node " + i + " value is " + node.getNodeValue());
			}
			// With indented XML, item 0 is usually whitespace text and item 1 the first child
			// element.
			Element test = (Element)children.item(1);
			EasyLog.dOut("attr value is " + test.getAttribute("attr"));
		} catch(IOException e) {
			EasyLog.dOut("io e");
			e.printStackTrace();
		}catch(SAXException e){
			EasyLog.dOut("sax e");
			e.printStackTrace();
		}catch(ParserConfigurationException e){
			EasyLog.dOut("config e");
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	public boolean close() {
		return true;
	}
}
