/*
 * Builds a mind-map tree in the static collections of NodeUtil from either a JSON document or an
 * XML file with a map element. Both paths fill NodeUtil.root, put every other node into s_textMap
 * keyed by its id, and append each node's id to the list in s_node_national keyed by its parent
 * id, so the tree can be walked from the root through those lists. The JSON path keeps the
 * document's ids and gives nodes a left or right side; the XML path numbers nodes itself from
 * basePid. Nothing here clears the shared collections, so each parse adds to whatever an earlier
 * one left.
 */
package com.norvenix.literary.activity.reader;

import android.graphics.Color;
import android.graphics.Point;

import com.common.entity.DataEntity;
import com.common.entity.ResourceEntity;
import com.common.exception.AppException;
import com.common.uiservice.Direction;
import com.common.uiservice.NodeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JasonParserToNode {

    /**
     * Shared instance returned by newInstance; because basePid lives in it, generated XML ids keep
     * rising across parses.
     */
    private static JasonParserToNode parser = null;
    /**
     * Last id handed out by getChildData; on a fresh instance the first generated id is 1001.
     */
    int basePid=1000;

    // 不加载外部实体，防止XXE
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Every external entity resolves to empty input, whatever its public or system id.
            return new InputSource(new StringReader(""));
        }
    };

    private JasonParserToNode(){
    }

    public static  JasonParserToNode newInstance(){
        if(parser==null){
            parser =new JasonParserToNode();
        }
        return  parser;
    }

    public void parserXML2Obj(String XML,ResourceEntity re) throws JSONException, AppException {
        // Null or empty text leaves the entity untouched.
        if(XML!=null&&!"".equals(XML)){
            if(!XML.startsWith("[")){
                XML ="["+ XML;
            }
            if(!XML.startsWith("]")){
                XML +="]";
            }
            JSONArray arr =new JSONArray(XML);
            int length=arr.length();
            // Each object's keys are matched by name; id and any unlisted key are ignored, and a
            // key repeated in a later object overwrites earlier values.
            for(int j=0;j<length;j++){
                JSONObject categoryJson = arr.getJSONObject(j);
                Iterator<String> it = categoryJson.keys();
                while (it.hasNext()) {
                    String type = it.next();
                    if(type.equals("id")){
                    }else if(type.equals("title")){
                        // The title must be a JSON string, or the cast throws; line breaks are
                        // stripped by filter.
                        String title=(String)(categoryJson.get(type));
                        re.setTitle(filter(title));
                    }
                    else if(type.equals("dates")){
                        JSONObject o=categoryJson.getJSONObject(type);
                        re.setCreated(o.getString("created"));
                        re.setModified(o.getString("modified"));
                    }
                    else if(type.equals("dimensions")){
                        JSONObject o=categoryJson.getJSONObject(type);
                        re.setDimensions(new Point(o.getInt("x"),o.getInt("y")));
                    }
                    else if(type.equals("mindmap")){
                        JSONObject o=categoryJson.getJSONObject(type);
                        JSONObject root=o.getJSONObject("root");
                        // Only the root object under mindmap is passed on; its children are
                        // reached by recursion.
                        parserRootNode(root);
                    }
                }
            }
        }
    }
    private void parserRootNode(JSONObject object){
        try {
            NodeUtil.root.setLevel(0);
            Iterator<String> it = object.keys();
            while (it.hasNext()) {
                String type = it.next();
                if(type.equals("id")){
                    NodeUtil.root.setSid(object.getString(type));
                }else if(type.equals("parentId")){
                    NodeUtil.root.setSpid(object.get(type)==null?"0":object.getString(type));
                }else if(type.equals("foldChildren")){
                    NodeUtil.root.setOpen(object.getBoolean(type));
                }
                else if(type.equals("rootResourceList")){

                }
                else if(type.equals("text")){
                    JSONObject text=object.getJSONObject(type);
                    String name=filter(text.getString("caption"));
                    // Captions of up to 6 characters fit one row. Longer ones start at a row width
                    // of 6, which is widened until the last row is either full or holds more than
                    // 5 characters.
                    int namelength = name.length();
                    if (name.length() > 6) {
                        int rowCharSize = 6;
                        // Example: 20 characters gives 20 % 6 = 2, so the width grows to 7, where
                        // 20 % 7 = 6 ends the loop, and width 7 then yields 3 rows. With 12
                        // characters the remainder is 0 at width 6, giving 2 rows. The loop always
                        // ends, because once the width passes the length the remainder equals the
                        // length, which is above 5.
                        while (namelength % rowCharSize >= 0 && namelength % rowCharSize != 0 && namelength % rowCharSize <= 5) {
                            rowCharSize++;
                        }
                        NodeUtil.root.setRowCharSize(rowCharSize);
                        if (namelength % rowCharSize != 0)
                            NodeUtil.root.setRow(namelength / rowCharSize + 1);
                        else
                            NodeUtil.root.setRow(namelength / rowCharSize);
                    } else {
                        NodeUtil.root.setRow(1);
                        NodeUtil.root.setRowCharSize(namelength);
                    }
                    NodeUtil.root.setName(name);
                    JSONObject font=text.getJSONObject("font");
                    // Color.parseColor throws IllegalArgumentException rather than JSONException
                    // for a color string it does not recognize, so that error leaves this method.
                    NodeUtil.root.setTextColor(Color.parseColor(font.getString("color")));
                    NodeUtil.root.setTextSize(font.getInt("size"));
                }
                else if(type.equals("offset")){

                }
                else if(type.equals("branchColor")){

                }
                else if(type.equals("children")){
                    JSONArray rootArray=object.getJSONArray("children");
                    // Children of the root start from CENTER at level 0, which lets
                    // parserChildNode alternate their sides.
                    parserChildNode(rootArray, Direction.CENTER, NodeUtil.root, 0);
                }
            }
            // This is set after the key loop, so the root ends up open whatever foldChildren held.
            NodeUtil.root.setOpen(true);
        } catch (JSONException e) {
            // A JSON error stops the remaining keys and leaves the root partly filled.
            e.printStackTrace();
        }
    }//root节点解析
    /**
     * Each element of rootArray becomes a DataEntity at level + 1. Its own children are parsed
     * recursively with its direction and level, so all descendants of one first-level node share
     * that node's side.
     */
    private void parserChildNode(JSONArray rootArray,Direction d,DataEntity baseRoot,int level){
        try {
            int length=rootArray.length();
            for(int j=0;j<length;j++){
                // The parent is marked only when the array has at least one element.
                baseRoot.setHaveChild(true);
                DataEntity data=new DataEntity();
                data.setLevel(level+1);
                if(d.equals(Direction.CENTER)){
                    // Under the root, children at even positions go right and odd ones left:
                    // indices 0, 1 and 2 give RIGHT, LEFT, RIGHT.
                    if(j%2==0){
                        data.setShowDirection(Direction.RIGHT);
                    }else{
                        data.setShowDirection(Direction.LEFT);
                    }
                }else{
                    data.setShowDirection(d);
                }
                data.setShow(true);
                JSONObject o=rootArray.getJSONObject(j);
                Iterator<String> it = o.keys();
                while (it.hasNext()) {
                    String type = it.next();
                    if(type.equals("id")){
                        data.setSid(o.getString(type));
                    }else if(type.equals("parentId")){
                        data.setSpid(o.get(type)==null?"0":o.getString(type));
                    }else if(type.equals("foldChildren")){
                        data.setOpen(o.getBoolean(type));
                    }
                    else if(type.equals("rootResourceList")){

                    }
                    else if(type.equals("text")){
                        JSONObject text=o.getJSONObject(type);
                        String name=filter(text.getString("caption"));
                        int namelength = name.length();
                        // Same row rule as the root, with a base width of 30: a 62-character
                        // caption has 62 % 30 = 2, so the width becomes 31, where 62 % 31 = 0,
                        // giving 2 rows.
                        if (namelength > 30) {
                            int rowCharSize = 30;
                            while (namelength % rowCharSize >= 0 && namelength % rowCharSize != 0 && namelength % rowCharSize <= 5) {
                                rowCharSize++;
                            }
                            data.setRowCharSize(rowCharSize);
                            if (namelength % rowCharSize != 0)
                                data.setRow(namelength / rowCharSize + 1);
                            else
                                data.setRow(namelength / rowCharSize);
                        } else {
                            data.setRowCharSize(namelength);
                            data.setRow(1);
                        }
                        data.setName(name);
                        JSONObject font=text.getJSONObject("font");
                        data.setTextColor(Color.parseColor(font.getString("color")));
                    }
                    else if(type.equals("offset")){

                    }
                    else if(type.equals("branchColor")){

                    }
                    else if(type.equals("children")){
                        JSONArray array=o.getJSONArray("children");
                        // The recursion runs while this node's keys are still being read, so its
                        // descendants are registered before it is.
                        parserChildNode(array, data.getShowDirection(),data,data.getLevel());
                    }
                }
                // The node is stored under its id, and that id is appended to its parent's list in
                // s_node_national, which is created on the parent's first child.
                NodeUtil.s_textMap.put(data.getSid(), data);
                List<String> childId;
                if (NodeUtil.s_node_national.containsKey(data.getSpid())) {
                    childId = NodeUtil.s_node_national.get(data.getSpid());
                } else {
                    childId = new ArrayList<String>();
                }
                childId.add(data.getSid());
                NodeUtil.s_node_national.put(data.getSpid(), childId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Parses the XML at the given URI with the empty entity resolver, fills the tree through
     * parseData and returns the document's root element; parser and I/O errors reach the caller.
     */
    public Element parserXMLByUrl(String url) throws SAXException, IOException, ParserConfigurationException {
        Element element = null;

        System.out.println(url.toString());
        //创建一个解析器工厂实例
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        //解析器对象
        DocumentBuilder builder = null;
        //创建解析器
        builder = factory.newDocumentBuilder();
        builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
        //解析XML
        Document document = builder.parse(url);
        //获取XML 文件的根及节点
        element = document.getDocumentElement();
        //将解析后的对象返回
        this.parseData(element);
        return element;
    }

    /**
     * 参数：xml 文件流
     */
    public void parse(InputStream xml)
    {
        System.out.println(xml.toString());
        //创建一个解析器工厂实例
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Unlike parserXMLByUrl, this method prints and swallows errors, so the caller gets no
        // sign of failure.
        try
        {
            //解析器对象
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            //解析XML 输入流
            Document document = builder.parse(xml);
            //获取XML 文件的根及节点
            Element element = document.getDocumentElement();
            //解析节点数据
            this.parseData(element);
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        } catch (SAXException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }//解析文件到内存

    private void parseData(Element element)
    {
        // Only the first map element is used, and the root is taken from its direct children.
        NodeList root = element.getElementsByTagName("map");
        Element personNodes = (Element) root.item(0);
        System.out.println("name=" + personNodes.getNodeName());

        if (personNodes.hasChildNodes()){
            NodeList childNode = personNodes.getChildNodes();//获取子节点
            int length = childNode.getLength();
            for (int i = 0; i < length; i++) {

                Node node = childNode.item(i);
                // Each element child of map overwrites NodeUtil.root, so when there are several
                // the last one wins; the index i also counts text nodes.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element)node;
                    NodeUtil.root.setName(e.getAttribute("TEXT"));
                    NodeUtil.root.setSpid("0");
                    // The sid is (i + 1), the same id the children below are filed under.
                    NodeUtil.root.setSid((i + 1) + "");
                    NodeUtil.root.setLevel(0);
                }
                if (node.hasChildNodes()){
                    NodeUtil.root.setHaveChild(true);
                    // Starting at level 0 gives the first nested nodes level 1.
                    getChildData((Element)node,(i + 1) + "", NodeUtil.root,0);//递归找第子节点（孙子）
                }
            }
        }
        System.out.println("***********NodeUtil.dataList.size********"+NodeUtil.s_textMap.size());
    }

    /**
     * Walks the children of root, turning each node element into an open DataEntity one level
     * below baseRoot with parent id pid, and recurses into every child that has children of its
     * own.
     */
    private void getChildData(Element root, String pid, DataEntity baseRoot,int level){
        NodeList childNode = root.getChildNodes();//获取子节点
        List<String> childId;
        // Reuses any list already held for pid, so repeated calls for the same parent add to it;
        // the list is stored back after the loop even when it is empty.
        if (NodeUtil.s_node_national.containsKey(pid)) {
            childId = NodeUtil.s_node_national.get(pid);
        } else {
            childId = new ArrayList<String>();
        }
        int length = childNode.getLength();
        for (int i = 0; i < length; i++) {

            Node node = childNode.item(i);
            // An id is taken for every child, including text and comment nodes, so ids of node
            // elements are not consecutive. With whitespace before and between two elements, a
            // fresh instance gives them 1002 and 1004.
            int id=++basePid;
            DataEntity data=null;
            if (node.getNodeType() == Node.ELEMENT_NODE&&"node".equals(node.getNodeName())) {
                baseRoot.setHaveChild(true);
                data = new DataEntity();
                data.setLevel(level+1);
                // The TEXT attribute is trimmed; a missing attribute gives an empty name.
                data.setName(((Element)node).getAttribute("TEXT").trim());
                data.setSpid(pid);
                data.setSid(id+"");
                data.setOpen(true);
                NodeUtil.s_textMap.put(data.getSid(), data);
                childId.add(id+"");
            }
            if (node.hasChildNodes()){
                // The child's generated id becomes the parent id of its descendants, and level + 1
                // becomes their base level.
                getChildData((Element) node, id+"", data,level+1);
            }
        }
        NodeUtil.s_node_national.put(pid, childId);
    }

    /**
     * Removes CRLF pairs and then lone LF characters; a lone CR stays.
     */
    private String filter(String res){
        if(res.contains("\r\n")){
            res=res.replace("\r\n","");
        }
        if(res.contains("\n")){
            res=res.replace("\n","");
        }
        return res;
    }
}
