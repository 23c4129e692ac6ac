/*
 * Parses an IndoorGML document with a SAX parser and returns the TopoListObj that the XmlReader
 * handler builds from the parse events. Both Decode overloads take the same steps and differ only
 * in whether the source is a file path or an InputStream. Any exception is logged through LMLog
 * and turned into a null return.
 */
package com.welbera.indoorcommon.model.topologyMgr.topology;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Gml文件解析类
 */
public class GmlParser {

    /**
     * 解析GML文件
     * @param String szFilePath 解析GML文件路径
     * @return TopoListObj 拓扑节点、边线信息，出错的话返回null
     */
    public static TopoListObj Decode(String szFilePath, boolean bResizeFlag) {

		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// Features must be set on the factory before newSAXParser, since they apply to parsers it
		// creates afterwards; if the parser implementation rejects a feature, the error is only
		// logged and parsing goes ahead.
		disableExternalEntities(saxParserFactory);
		try {
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XmlReader xmlReader = new XmlReader();
			// The flag is handed to the handler before parse, so it is in effect for every element
			// the handler sees.
			xmlReader.setResizeDistance(bResizeFlag);

			// 解析GML文件的xml语法
			saxParser.parse(new File(szFilePath), xmlReader);

			return xmlReader.getTopoList();

		} catch (SAXException saxe) {
			LMLog.error(saxe);
		} catch (IOException ioe) {
			LMLog.error(ioe);
		} catch (Exception e) {
			LMLog.error(e);
		}

		return null;
    }  
    
    /**
     * 解析GML文件
     * @param InputStream inStream 解析GML文件生成的输入流
     * @return TopoListObj 拓扑节点、边线信息，出错的话返回null
     */
    public static TopoListObj Decode(InputStream inStream, boolean bResizeFlag){
    	
    	SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		disableExternalEntities(saxParserFactory);
		try {
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XmlReader xmlReader = new XmlReader();
			xmlReader.setResizeDistance(bResizeFlag);

			// 解析GML文件的xml语法
			saxParser.parse(inStream, xmlReader);

			return xmlReader.getTopoList();

		} catch (SAXException saxe) {
			LMLog.error(saxe);
		} catch (IOException ioe) {
			LMLog.error(ioe);
		} catch (Exception e) {
			LMLog.error(e);
		}
		
		return null;
    }

    /**
     * 禁止解析外部实体（不支持该特性时忽略）
     * @param saxParserFactory 解析器工厂
     */
    private static void disableExternalEntities(SAXParserFactory saxParserFactory) {
		try {
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			LMLog.error(e);
		}
    }
}
