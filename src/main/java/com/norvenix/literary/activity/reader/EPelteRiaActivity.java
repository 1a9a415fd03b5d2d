/*
 * Shows a tree of text nodes as a scrollable, zoomable map with curved connecting lines. A worker
 * thread loads the tree from a URL or a local file into the static maps in NodeUtil.
 * initNodeAndLine then sizes every subtree with mathChildNeedSpace, places the nodes and lines
 * with itratorNode, and creates NodeTextView children only for nodes near the visible centre.
 * Single-finger gestures scroll the layout, select nodes or fold them. A pinch re-runs the whole
 * layout at a new scale. Reading progress is posted over HTTP while the screen is open and again
 * when it closes.
 */
package com.norvenix.literary.activity.reader;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.base.utils.UIUtils;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.DataEntity;
import com.common.entity.LineEntity;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourcesChildTypeEntity;
import com.common.exception.AppException;
import com.common.exception.TokenFailureException;
import com.common.parser.XMLParser;
import com.common.uiservice.Direction;
import com.common.uiservice.NodeUtil;
import com.common.uiservice.zenvador.ZenvaDorEPelteRiaService;
import com.norvenix.literary.activity.NodeTextView;
import com.norvenix.literary.activity.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 知识导图展示
 */
public class EPelteRiaActivity extends HandlerBaseActivity {
	/**
	 * Default local file name. It is static, so a local resource URL assigned in loadDataById
	 * stays in place for later instances.
	 */
	public static String XMLFILENAME="test.json";
	
	/**
	 * Centre of the visible region in layout coordinates. It starts at the root centre, is scaled
	 * on each relayout and is moved by each scroll step.
	 */
	private Point centerPoint;
	/**
	 * Position of the last touch-down in layout coordinates, meaning the view position plus the
	 * current scroll offset.
	 */
	private int endX;
	private int endY;
	private GestureDetector gd;
	ResourceEntity re=null;
	private int width=0;
	private int height=0;
	/**
	 * Per-character size unit used by all layout arithmetic, equal to 18*scale truncated; scale
	 * 1.5 gives 27.
	 */
	public int new_fontSize=0;
	public float scale=1;
	/**
	 * Width and height of the open-node icon, reserved beside each node's text for the fold
	 * button.
	 */
	public int offsetW=0;
	public int offsetH=0;
	/**
	 * Ids that get a NodeTextView on the next createNodeView. getShowNodeId replaces it with a new
	 * list each time.
	 */
	private List<String> showNodeId=new ArrayList<String>();
	private HashMap<String,NodeTextView> showView=new HashMap<String, NodeTextView>();
	private int screenWidth=320;
	private int screenHeight=480;
	public FrameLayout mainLayout;
	private ScaleGestureDetector mScaleGestureDetector = null;
	/**
	 * dragNode runs on single-finger moves only while this is 1, and ACTION_UP sets it back to 0.
	 */
	public int touchType=0;
	/**
	 * Offset added to the finger position to get a dragged node's new centre.
	 */
	public float disX=0;
	public float disY=0;
	/**
	 * Search rectangle used to pick nodes worth a view, two screens wide and two screens high
	 * around centerPoint.
	 */
	private Rect showDataArea;
	/**
	 * Sid of the node hit by the last onDown; an empty string means none has been hit yet. A touch
	 * that misses every node leaves it unchanged.
	 */
	String moveId="";
	String oldMoveId="";
	/**
	 * Set by onDown when the touch lands on a node's fold icon; onSingleTapUp reads it and resets
	 * it.
	 */
	boolean isPressImage=false;
	public Bitmap openImage,closeImage;
	private TextView text_exit,text_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.knowledge_map);
		// NodeUtil's collections are static and may still hold an earlier map, so they are emptied
		// before any data is loaded.
		clear();
		re=(ResourceEntity) getIntent().getSerializableExtra("resource");
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		screenHeight=this.getWindowManager().getDefaultDisplay().getHeight();
		openImage=BitmapFactory.decodeResource(getResources(), R.drawable.common_node_open);
		closeImage=BitmapFactory.decodeResource(getResources(), R.drawable.common_node_close);
		// The icon size is read before any layout runs, because every position formula uses
		// offsetW.
		offsetW=openImage.getWidth();
		offsetH=openImage.getHeight();
		mainLayout=(FrameLayout) findViewById(R.id.frameLayout);
		gd = new GestureDetector(this, new MySimpleOnGestureListener());  
		mScaleGestureDetector=new ScaleGestureDetector(this, new ScaleGestureListener());
		text_exit=(TextView) findViewById(R.id.pelteria_head_exit);
		text_title=(TextView) findViewById(R.id.pelteria_head_title);
		text_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Message 500 closes the screen and finishes the activity.
				sendEmptyMessage(500);
			}
		});
		text_title.setText(re.getTitle());
		showWaitDialog();
		// Loading and layout run off the UI thread. A failure in loadDataById is only printed, so
		// layout still runs on whatever data reached NodeUtil.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					loadDataById();
				} catch (Exception e) {
					e.printStackTrace();
				}
				initNodeAndLine(scale);
				
				// Message 1 scrolls the root into the middle of the screen and closes the wait
				// dialog once the layout exists.
				sendEmptyMessage(1);
				// The position is sent with a trailing underscore; a position of 3 becomes "3_".
				loadIdOfPlayHistory(re.getCoursewareId(), re.getSource(), re.getPosition()+"_");
			}
		}).start();
		

	}

	/**
	 * With two or more pointers only the scale detector sees the event. A single pointer first
	 * updates the drag state, then goes to the gesture detector, whose result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag=false;
		if(event.getPointerCount()>1){
			//多点
			flag= mScaleGestureDetector.onTouchEvent(event);
		}else{
			//单点	
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				touchType=0;
				break;
			case MotionEvent.ACTION_MOVE:
				if(touchType==1){
					dragNode(event);
				}
				break;
			}
			 
			flag= gd.onTouchEvent(event);
		}
		
		return flag;
	}
	
	/**
	 * Recursively copies the show flag to each listed node. It descends only below nodes that have
	 * children and are open, so a folded subtree below keeps its own flags. When showing, ids are
	 * added to showNodeId without duplicates; when hiding, nothing is removed and only isShow
	 * changes.
	 */
	private void setChildNodeStatus(List<String> ids,boolean showStatus){
		int size=ids.size();
		for(int i=0;i<size;i++){
			DataEntity de=NodeUtil.s_textMap.get(ids.get(i));
			de.setShow(showStatus);
			NodeUtil.s_textMap.put(de.getSid(), de);
			if(showStatus){
				if(!showNodeId.contains(de.getSid())){
					showNodeId.add(de.getSid());
				}
			}
			if(de.isHaveChild()&&de.isOpen()){
				List<String> list=NodeUtil.s_node_national.get(de.getSid());
				if(list!=null&&list.size()>0){
					setChildNodeStatus(list, showStatus);
				}
			}
		}
	}
	private void dragNode(MotionEvent event){
		// The touch is converted to layout coordinates by adding the scroll offset, matching the
		// coordinates stored in the node and line entities.
		int x = (int)event.getX()+mainLayout.getScrollX();
        int y = (int)event.getY()+mainLayout.getScrollY();
		if(!"".equals(moveId)){
			DataEntity de=NodeUtil.s_textMap.get(moveId);
			// Text width plus 10; for 4 characters at font size 18 this is 82.
			int namelength=de.getRowCharSize()*new_fontSize+10;
			LineEntity le=NodeUtil.s_lineMap.get(moveId);
			if(de.isLeft()){
				// A left-side node moves only while its right edge stays at least 100 left of its
				// line start. With start.x 500 and name length 82, disX+x must be at most 318.
				if((int)disX+x+namelength<=le.getStart().x-100){
					// The offset is taken before the centre changes, so redrawChildNodeForDrag can
					// shift every descendant by the same amount.
					int nodeoffsetx=(int)disX+x-de.getCenter_x();
					int nodeoffsety=(int)disY+y-de.getCenter_y();
					de.setShow(true);
					de.setCenter_x((int)disX+x);
					de.setCenter_y((int)disY+y);
					if(le.getStart().x>=de.getCenter_x()){
						//左侧
						de.setLeft(true);
						// The line end sits at the text's right edge for a node left of its parent
						// and at its left edge otherwise. Its y is 5 above the middle of the text
						// block; with 2 rows at font size 18 that is center_y minus 23.
						le.setEnd(new Point(de.getCenter_x()+namelength, de.getCenter_y()-5-de.getRow()*new_fontSize/2));
					}else{
						//右侧
						de.setLeft(false);
						le.setEnd(new Point(de.getCenter_x(), de.getCenter_y()-5-de.getRow()*new_fontSize/2));
					}
					// The curve's two control points are recomputed from the new end points with a
					// fixed bend value of 100.
					Point[] arrP=NodeUtil.getContrlPoint2(100,le.getStart().x,le.getStart().y,le.getEnd().x,le.getEnd().y);
					le.setContorl_start(arrP[0]);
					le.setContorl_end(arrP[1]);
					NodeUtil.s_textMap.put(de.getSid(), de);
					NodeUtil.s_lineMap.put(de.getSid(), le);
					if(de.isHaveChild()){
						//重新绘制节点的子节点及线
						redrawChildNodeForDrag(de, nodeoffsetx, nodeoffsety);
					}
					mainLayout.postInvalidate();
				}
			}else{
				// A right-side node moves only while its centre stays at least 100 right of the
				// line start.
				if((int)disX+x>=le.getStart().x+100){
					int nodeoffsetx=(int)disX+x-de.getCenter_x();
					int nodeoffsety=(int)disY+y-de.getCenter_y();
					de.setShow(true);
					de.setCenter_x((int)disX+x);
					de.setCenter_y((int)disY+y);
					if(le.getStart().x>=de.getCenter_x()){
						//左侧
						de.setLeft(true);
						le.setEnd(new Point(de.getCenter_x()+namelength, de.getCenter_y()-5-de.getRow()*new_fontSize/2));
					}else{
						//右侧
						de.setLeft(false);
						le.setEnd(new Point(de.getCenter_x(), de.getCenter_y()-5-de.getRow()*new_fontSize/2));
					}
					Point[] arrP=NodeUtil.getContrlPoint2(100,le.getStart().x,le.getStart().y,le.getEnd().x,le.getEnd().y);
					le.setContorl_start(arrP[0]);
					le.setContorl_end(arrP[1]);
					NodeUtil.s_textMap.put(de.getSid(), de);
					NodeUtil.s_lineMap.put(de.getSid(), le);
					if(de.isHaveChild()){
						//重新绘制节点的子节点及线
						redrawChildNodeForDrag(de, nodeoffsetx, nodeoffsety);
					}
					mainLayout.postInvalidate();
				}
			}
			
		}
	}

	/**
	 * Shifts every descendant by the same delta depth-first, whatever its open or show state. Each
	 * child's line is rebuilt against its already moved parent through
	 * NodeUtil.getLineEntityByNode.
	 */
	private void redrawChildNodeForDrag(DataEntity base,int x, int y) {
		List<String> child=NodeUtil.s_node_national.get(base.getSid());
		if(child!=null&&child.size()>0){
			for(int i=0;i<child.size();i++){
				String sonId=child.get(i);
				DataEntity childNode=NodeUtil.s_textMap.get(sonId);
				childNode.setCenter_x(childNode.getCenter_x()+x);
				childNode.setCenter_y(childNode.getCenter_y()+y);
				NodeUtil.s_textMap.put(childNode.getSid(), childNode);
				LineEntity le=NodeUtil.s_lineMap.get(childNode.getSid());
				le=NodeUtil.getLineEntityByNode(base, childNode, le,new_fontSize,offsetW);
				NodeUtil.s_lineMap.put(childNode.getSid(), le);
				if(childNode.isHaveChild()){
					redrawChildNodeForDrag(childNode, x, y);
				}
			}
		}
	}
	
	private void createNodeView() {
		// Posted to the UI thread because the caller may be the loading thread. The runnable reads
		// showNodeId when it runs, so it uses whichever list getShowNodeId stored last.
		post(new Runnable() {

			@Override
			public void run() {
				mainLayout.removeAllViews();
				for (String id : showNodeId) {
					NodeTextView nv=new NodeTextView(EPelteRiaActivity.this,id);
					showView.put(id, nv);
					mainLayout.addView(nv);
				}
				// The root view is added after all the others, whether or not the root is in
				// showNodeId.
				NodeTextView nv=new NodeTextView(EPelteRiaActivity.this,NodeUtil.root.getSid());
				showView.put(NodeUtil.root.getSid(), nv);
				mainLayout.addView(nv);
			}
		});
		
	}

	/**
	 * Reruns the whole layout at the given scale, in this order: reset the accumulators, size the
	 * subtrees, size the canvas, place the root, place the right and left branches, then move
	 * centerPoint and pick the visible nodes.
	 */
	private void initNodeAndLine(float defscale) {
		NodeUtil.widthL=0;
		NodeUtil.widthR=0;
		NodeUtil.heightL=0;
		NodeUtil.heightR=0;
		// The old layout size is captured before it changes, so centerPoint can later be scaled by
		// the ratio of new size to old size.
		int oldWidth=mainLayout.getLayoutParams().width;
		int oldHeight=mainLayout.getLayoutParams().height;
		scale=defscale;
		new_fontSize=(int) (18*scale);
		NodeUtil.root.setShowDirection(NodeUtil.ISSHOWDIRECTION);
		NodeUtil.root.setShow(true);
		NodeUtil.root.setOpen(true);
		// Sizes must exist before positions: itratorNode stacks siblings using the needHeight
		// values computed here.
		mathChildNeedSpace(NodeUtil.root);
		NodeUtil.changNodeShowOrder();
		// Root width is both side widths plus its own text plus 100. Side widths 300 and 500 with
		// a 4-character root at font size 18 give 972.
		NodeUtil.root.setNeedWidth(NodeUtil.widthL+NodeUtil.widthR+NodeUtil.root.getRowCharSize()*new_fontSize+100);
		// The canvas is at least one screen high, otherwise the needed height plus a 120 top
		// margin. A screen of 800 and a need of 900 gives 1020.
		if(screenHeight>NodeUtil.root.getNeedHeight()+120){
			height=screenHeight;
		}else{
			height=NodeUtil.root.getNeedHeight()+120;
		}
		if(screenWidth>NodeUtil.root.getNeedWidth()){
			width=screenWidth;
		}else{
			width=NodeUtil.root.getNeedWidth();
		}
		// An empty root sid means no tree was parsed. In that case a message is shown and message
		// 500 closes the screen after 3 seconds.
		if(NodeUtil.root.getSid()!=null&&!"".equals(NodeUtil.root.getSid())){
			mainLayout.getLayoutParams().width=width;
			mainLayout.getLayoutParams().height=height;
			NodeUtil.s_textMap.put(NodeUtil.root.getSid(), NodeUtil.root);
			setBaseRootCenter(NodeUtil.root);
			// The right branch starts at y 120, plus half of heightMarginTop when that exceeds
			// 200; a margin of 300 starts it at 270.
			itratorNode(NodeUtil.root,
					(NodeUtil.heightMarginTop>0&&NodeUtil.heightMarginTop>200?NodeUtil.heightMarginTop/2:0)+120,Direction.RIGHT,true);
			// The left branch uses half of a negative heightMarginTop below -200 in the same way,
			// and otherwise starts at 120.
			itratorNode(NodeUtil.root,
					(NodeUtil.heightMarginTop<0&&NodeUtil.heightMarginTop<-200?-NodeUtil.heightMarginTop/2:0)+120,Direction.LEFT,true);
			if(centerPoint==null){
				centerPoint=new Point(NodeUtil.root.center_x, NodeUtil.root.center_y);
			}else{
				// After a pinch the centre keeps its relative position; a width going from 1000 to
				// 1500 moves x 400 to 600.
				float width_per=(float)width/(float)oldWidth;
				float height_per=(float)height/(float)oldHeight;
				centerPoint.x=(int) (centerPoint.x*width_per);
				centerPoint.y=(int) (centerPoint.y*height_per);
			}
			
			getShowNodeId(0,0,true);
		}else{
			UIUtils.showMsg(this, "数据不完整，无法显示！");
			sendEmptyMessageDelayed(500,3000);
		}
		
	}
	/**
	 * 获取需要显示的节点id
	 * cleanAll    true  表示全部数据重新计算，false 表示数据基于原位置移动后重新计算
	 * @param offsetx    中心区域移动x距离
	 * @param offsety    中心区域移动y距离
	 */
	private void getShowNodeId(float offsetx,float offsety,boolean cleanAll) {
		
		// The area is centerPoint plus the given offset, one screen in each direction. For a
		// 480x800 screen centred at (1000,600) with no offset it is Rect(520,-200,1480,1400).
		showDataArea=new Rect((int)(centerPoint.x-screenWidth*1+offsetx), 
				(int)(centerPoint.y-screenHeight*1+offsety),
				(int)(centerPoint.x+screenWidth*1+offsetx), 
				(int)(centerPoint.y+screenHeight*1+offsety));
		showNodeId=new ArrayList<String>();
		// A full rebuild reclassifies every line into the centre, left and right lists. Otherwise
		// one cached list is chosen by where centerPoint lies relative to the root.
		if(cleanAll||NodeUtil.s_node_center.size()<=0){
			NodeUtil.s_node_center.clear();
			NodeUtil.s_node_left.clear();
			NodeUtil.s_node_right.clear();
			
			getNodeListByPosition();
		}else{
			List<String> list=null;
			// Within half a screen width of the root's x the centre list is used; further left
			// uses the left list, and further right the right list.
			if(centerPoint.x>(NodeUtil.root.center_x-screenWidth*1/2)&&
					centerPoint.x<(NodeUtil.root.center_x+screenWidth*1/2)){
				//本身中转区的数据
				list=NodeUtil.s_node_center;
			}else if(centerPoint.x<NodeUtil.root.center_x){
				//拖动右侧
				list=NodeUtil.s_node_left;
			}else if(centerPoint.x>NodeUtil.root.center_x){
				//拖动左侧
				list=NodeUtil.s_node_right;
			}
			
			for (String id : list) {
				DataEntity de=NodeUtil.s_textMap.get(id);
				if(de.isShow()){
					LineEntity le=NodeUtil.s_lineMap.get(id);
					// A node is kept if its line start or end, its text start, middle or end, lies
					// in the area. Direct children of the root are kept regardless.
					if(showDataArea.contains(le.getStart().x, le.getStart().y)
							||showDataArea.contains(le.getEnd().x, le.getEnd().y)
							||showDataArea.contains(de.getCenter_x(), de.getCenter_y())
							||showDataArea.contains(de.getCenter_x()+de.getRowCharSize()*new_fontSize/2, de.getCenter_y())
							||showDataArea.contains(de.getCenter_x()+de.getRowCharSize()*new_fontSize, de.getCenter_y())
							||de.getSpid().equals(NodeUtil.root.getSid())){
						showNodeId.add(id);
					}
				}
				
			}
		}
		createNodeView();
		
	}
	
	/**
	 * Walks every line once. A line goes to the centre list when its ends reach within one screen
	 * width of the root's x from both sides, and also to the left or right list by which side of
	 * the root either end lies on. Visibility uses the same area test as the cached path, without
	 * the text-end point and without checking isShow.
	 */
	private void getNodeListByPosition() {
		for (Map.Entry<String,LineEntity> el : NodeUtil.s_lineMap.entrySet()) {
			DataEntity de=NodeUtil.s_textMap.get(el.getKey());
			LineEntity le=el.getValue();
			if((le.getStart().x>NodeUtil.root.center_x-screenWidth*1||le.getEnd().x>NodeUtil.root.center_x-screenWidth*1)&&
					(le.getStart().x<NodeUtil.root.center_x+screenWidth*1||le.getEnd().x<NodeUtil.root.center_x+screenWidth*1)){
				//本身中转区的数据
				NodeUtil.s_node_center.add(el.getKey());
			}
			if(le.getStart().x<NodeUtil.root.center_x||le.getEnd().x<NodeUtil.root.center_x){
				//拖动右侧
				NodeUtil.s_node_left.add(el.getKey());
			}else if(le.getStart().x>NodeUtil.root.center_x||le.getEnd().x>NodeUtil.root.center_x){
				//拖动左侧
				NodeUtil.s_node_right.add(el.getKey());
			}
			if(showDataArea.contains(le.getStart().x, le.getStart().y)
					||showDataArea.contains(le.getEnd().x, le.getEnd().y)
					||showDataArea.contains(de.getCenter_x(), de.getCenter_y())
					||showDataArea.contains(de.getCenter_x()+de.getRowCharSize()*new_fontSize/2, de.getCenter_y())
					||de.getSpid().equals(NodeUtil.root.getSid())){
				showNodeId.add(el.getKey());
			}
		}
		
	}
	private void setBaseRootCenter(DataEntity baseRoot) {
		// LEFT places the root at the right edge, RIGHT near the left edge, and CENTER just right
		// of the left branch's width. For RIGHT, a 4-character name at font size 18 gives x 41;
		// for LEFT on a 1000-wide canvas it gives 959.
		if(NodeUtil.ISSHOWDIRECTION.equals(Direction.LEFT)){
			baseRoot.setCenter_x(width-5-baseRoot.getName().length()*new_fontSize/2);
			baseRoot.setCenter_y(height/2);
		}else if(NodeUtil.ISSHOWDIRECTION.equals(Direction.RIGHT)){
			baseRoot.setCenter_x(baseRoot.getName().length()*new_fontSize/2+5);
			baseRoot.setCenter_y(height/2);
		}else if(NodeUtil.ISSHOWDIRECTION.equals(Direction.CENTER)){
			baseRoot.setCenter_x(NodeUtil.widthL+baseRoot.getRowCharSize()*new_fontSize/2+5);
			// In CENTER mode y is half the root's needed height plus 138, not half the canvas
			// height.
			baseRoot.setCenter_y(NodeUtil.root.getNeedHeight()/2+120+18);
		}
	}
	
/**
	 * 节点绘制
	 * @param baseRoot     根节点
	 * @param oldHeight    从上到下 已绘文字占据的高度，宽度实际上没用
	 * @param d            绘制方向 左或右
	 * @param isContrl     是否启动伸缩
	 */
	public void  itratorNode(DataEntity baseRoot,
            int oldHeight,Direction d,boolean isContrl) {
		// The root keeps its left and right children under its sid plus "_L" or "_R"; every other
		// node uses its plain sid.
		List<String> child=null;
		if(baseRoot.equals(NodeUtil.root)){
			if(d==Direction.LEFT){
				child=NodeUtil.s_node_national.get(baseRoot.getSid()+"_"+"L");
			}else{
				child=NodeUtil.s_node_national.get(baseRoot.getSid()+"_"+"R");
			}
		}else{
			child=NodeUtil.s_node_national.get(baseRoot.getSid());
		}

		//父节点横向长度
        int baseNameLength=baseRoot.getRowCharSize()*new_fontSize;
		
		// Each child receives a vertical band of its needHeight, stacked below the bands of the
		// earlier siblings. The child is placed inside its band and then recursed into using the
		// band's top.
		if(child!=null&&child.size()>0){
			int brother_height=0,// 兄弟节点所占高度 左侧
				brother_height_R=0;//兄弟节点占用高度  右侧
			int childSize=child.size();
			for (int i = 0; i < childSize; i++) {
				DataEntity en=NodeUtil.s_textMap.get(child.get(i));
				//对象横向长度
				int sonNameLength=en.getRowCharSize()*new_fontSize;
				
				
				// With isContrl set, every child placed here is made visible and open, so a
				// relayout unfolds the whole tree.
				if(isContrl){
					//设置节点可用为显示
					if(baseRoot.getSid()==NodeUtil.root.getSid()){
						en.setShow(true);
					}else{
						en.setShow(true);
					}
					en.setOpen(true);
				}
				//区分左右，
				if(d.equals(Direction.LEFT)){
					if(NodeUtil.root==baseRoot){
						// A 4-character root at x 600 (half-width 36), a 3-character child (54),
						// and an icon 20 wide give 600-36-5-54-20-10-50 = 425.
						en.setCenter_x(baseRoot.getCenter_x()-baseNameLength/2-5-sonNameLength-offsetW-10-50);
						if(en.getLineColor()==0){
							// Root children take a colour from the ten-entry palette only if they
							// have none yet; the left side walks the palette backwards. Deeper
							// nodes always inherit the parent's colour.
							en.setLineColor(Color.parseColor(NodeUtil.defaultLineValue[9-i%10]));
						}
					}else{
						en.setCenter_x(baseRoot.getCenter_x()-100-sonNameLength-offsetW-10);
						en.setLineColor(baseRoot.getLineColor());
					}
					 
					// y is band top plus half the needed height plus half the text height plus 5.
					// With oldHeight 120, earlier siblings 84, need 46 and one row at font size 18
					// this gives 241.
					en.setCenter_y(Math.round(oldHeight+brother_height+en.getNeedHeight()/2+en.getRow()*new_fontSize/2+5));
					en.setShowDirection(Direction.LEFT);
					en.setLeft(true);
				}else{
					if(NodeUtil.root==baseRoot){
						// A right child of the root sits 55 past the root's text half-width; x 600
						// with half-width 36 gives 691.
						en.setCenter_x((baseRoot.getCenter_x()+baseNameLength/2+5+50));
						if(en.getLineColor()==0){
							en.setLineColor(Color.parseColor(NodeUtil.defaultLineValue[i%10]));
						}
						
					}else{
						en.setCenter_x((baseRoot.getCenter_x()+baseNameLength+100+offsetW+10));
						en.setLineColor(baseRoot.getLineColor());
					}
					 
					en.setCenter_y(Math.round(oldHeight+brother_height_R+en.getNeedHeight()/2+en.getRow()*new_fontSize/2+5));
					en.setShowDirection(Direction.RIGHT);
					en.setLeft(false);
				}
				
				LineEntity le=null;
				// An existing line entity is reused so its other properties survive a relayout;
				// only a new entity is marked shown.
				if(NodeUtil.s_lineMap.containsKey(child.get(i))){
					//老数据，重置线条信息
			        le=NodeUtil.s_lineMap.get(child.get(i));
				}else{
					//新数据创建新线
					le=new LineEntity();
					le.setShow(true);
				}
				if (en.isLeft()) {
					// Left lines start one icon width left of the parent's centre and end 10 past
					// the child's text. Right lines start after the parent's text and icon and end
					// at the child's centre.
					le.setStart(new Point(baseRoot.getCenter_x()-offsetW,baseRoot.getCenter_y()-5-baseRoot.getRow()*new_fontSize/2));
					le.setEnd(new Point(en.getCenter_x()+sonNameLength+10,en.getCenter_y()-5-en.getRow()*new_fontSize/2));
				} else {
					le.setStart(new Point(baseRoot.getCenter_x() + baseNameLength+10+offsetW,baseRoot.getCenter_y()-5-baseRoot.getRow()*new_fontSize/2));
					le.setEnd(new Point(en.getCenter_x(),en.getCenter_y()-5-en.getRow()*new_fontSize/2));
				}
				// For children of the root, or of a node whose spid is "0", the line starts at the
				// parent's centre x instead.
				if("0".equals(baseRoot.getSpid())||baseRoot.getSid().equals(NodeUtil.root.getSid())){
					le.setStart(new Point(baseRoot.getCenter_x(),
							baseRoot.getCenter_y()-baseRoot.getRow()*new_fontSize/2-5));
				}
				Point[] arrP=NodeUtil.getContrlPoint2(100,le.getStart().x,le.getStart().y,le.getEnd().x,le.getEnd().y);

				le.setContorl_start(arrP[0]);
				le.setContorl_end(arrP[1]);
				NodeUtil.s_textMap.put(en.getSid(), en);
				NodeUtil.s_lineMap.put(en.getSid(), le);
				//累计高度
				int rect_startH=oldHeight+brother_height;
				int rect_startH_R=oldHeight+brother_height_R;
				
				if(d.equals(Direction.LEFT)){
					itratorNode(en,rect_startH,d,isContrl);
				}else{
					itratorNode(en,rect_startH_R,d,isContrl);
				}
				if(d.equals(Direction.LEFT)){
					brother_height+=en.getNeedHeight();
				}else{
					brother_height_R+=en.getNeedHeight();
				}
				// Only root children get a band rectangle. Each y is multiplied by (scale-2), so
				// at scale 1 a band top of 200 becomes -200.
				if(baseRoot.getSid().equals(NodeUtil.root.getSid())){
					if(d.equals(Direction.LEFT)){
						NodeUtil.s_rect.put(en.getSid(), new Rect(0, (int)(rect_startH-rect_startH*(3-scale)), baseRoot.getCenter_x(), 
								(int)((oldHeight+brother_height)-(oldHeight+brother_height)*(3-scale))));
					}else{
						NodeUtil.s_rect.put(en.getSid(), new Rect(baseRoot.getCenter_x(),(int)(rect_startH_R-rect_startH_R*(3-scale)),
								baseRoot.getCenter_x()+(baseRoot.getNeedWidth()), 
								(int)((oldHeight+brother_height_R)-(oldHeight+brother_height_R)*(3-scale))));
					}
					
				}
				
			}
		}
	}
	
	/**
	 * 递归计算节点及其子节点所需空间
	 * @param en
	 */
	public void mathChildNeedSpace(DataEntity en){
		// Post-order: every child is sized before its parent reads the child's needHeight and
		// needWidth.
		List<String> son=NodeUtil.s_node_national.get(en.getSid());
		
		if(son!=null&&son.size()>0){
			int sonHeight=0;
			int sonWidth=0;
			int sonsize=son.size();
			for (int i = 0; i < sonsize; i++) {
				DataEntity cur=NodeUtil.s_textMap.get(son.get(i));
				mathChildNeedSpace(cur);
				sonHeight+=cur.getNeedHeight();
				if(sonWidth<=cur.getNeedWidth()){
					sonWidth=cur.getNeedWidth();
				}
			}
			
			// Height is the larger of the children's total and the text height (rows*font+28).
			// Three leaves of 46 each give 138.
			if(sonHeight>=en.getRow()*new_fontSize+10+18){
				//本身所占高度小于所有子节点所占高度
				en.setNeedHeight(sonHeight);
			}else{
				//所占高度包含文字高度
				en.setNeedHeight(en.getRow()*new_fontSize+10+18);
			}
			//宽度=文字的宽度+左右线条的宽度(固定100)+子节点中的最大宽度
			en.setNeedWidth(en.getRowCharSize()*new_fontSize+10+100+offsetW+sonWidth);
			
		}else{
			//无子节点
			en.setNeedHeight(en.getRow()*new_fontSize+18+10);
			//无子节点需要宽度为文字宽度+线条(100)
			en.setNeedWidth(en.getRowCharSize()*new_fontSize+10+100);
		}
		NodeUtil.s_textMap.put(en.getSid(), en);
	}
	
	/**
	 * 从网络或本地文件读取导图数据
	 * @throws JSONException 
	 * @throws InstantiationException 
	 * @throws IllegalAccessException 
	 * @throws XmlPullParserException 
	 * @throws AppException 
	 * @throws TokenFailureException 
	 */
	private void loadDataById() throws SAXException, IOException, ParserConfigurationException, JSONException, AppException, XmlPullParserException, IllegalAccessException, InstantiationException, TokenFailureException {
		// With a resource URL, the first download is parsed for a "json" entry, and the map itself
		// is fetched from that path on the domain from AppCache. Without one, a local file is
		// read.
		if(re.getResourceUrl()!=null&&!"".equals(re.getResourceUrl())){
			String xml=null;
			try {
				xml = HttpService.instance().loadNetWorkData(re.getResourceUrl());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Hashtable<String, String> ht = XMLParser.newInstance().parserXML2Map(xml,"json",new String[] { "json" });
			// The second download happens only when the entry exists and ends in "json"; an empty
			// result raises AppException with a message for the user.
			if(ht.get("json")!=null&&ht.get("json").endsWith("json")){
				String json="";
				try {
					json = HttpService.instance().loadNetWorkData(AppCache.DOMAIN.getOther()+ht.get("json"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(json==null||"".equals(json)){
					throw new AppException("无法获取数据，请学习其他课件");
				}
				JasonParserToNode.newInstance().parserXML2Obj(json, re);
			}
		}else{
			if(re.getLocalResourceUrl()!=null){
				// A local URL overwrites the static file name, so later instances keep using it.
				XMLFILENAME=re.getLocalResourceUrl();
			}
			if(XMLFILENAME.endsWith(".json")){
				// re is replaced before parsing, so the courseware id, source and position read
				// later come from what the parser stores in the new entity.
				re=new ResourceEntity();
				InputStream is = new FileInputStream(XMLFILENAME);
				int count = 0;
				// This takes the count from available(), then reads exactly that many bytes.
				if (count == 0) {
					count = is.available();
				}
				byte[] b = new byte[count];
				int readCount = 0; // 已经成功读取的字节的个数
				// read may return fewer bytes than asked for, so the loop continues until the
				// buffer is full.
				while (readCount < count) {
					readCount += is.read(b, readCount, count - readCount);
				}
				StringBuffer sb=new StringBuffer();
				// Bytes are decoded with the platform default charset.
				sb.append(new String(b, 0, readCount));
				JasonParserToNode.newInstance().parserXML2Obj(sb.toString(), re);
			}else if(XMLFILENAME.endsWith(".xml")){
				// A name ending in ".xml" is opened from the app's assets, not from the file
				// system.
				JasonParserToNode.newInstance().parse(getResources().getAssets().open(XMLFILENAME));
			}
		}
		
	}
	
	/**
	 * Builds a fixed JSON array holding one map whose root has three children, in the format given
	 * to the JSON parser above.
	 */
	private String initJson(){
		StringBuffer json=new StringBuffer("[{");
		json.append("\"id\":\"0b61f28f-1c68-48dd-8922-6db020966e92\",\"title\":\"新文件\",");
		json.append("\"dates\":{\"created\":1323802941996,\"modified\":1323803709428},\"dimensions\":{\"x\":4000,\"y\":2000},");
		json.append("\"mindmap\":{\"root\":{");
		json.append("\"id\":\"5ec97414-4767-4693-9071-4e240c3921fc\",\"parentId\":null,");
		json.append("\"text\":{\"caption\":\"json格式导图\",\t\"font\":{\"style\":\"normal\",\"weight\":\"bold\",\"decoration\":\"none\",\"size\":20,\"color\":\"#000000\"}},\"offset\":{\"x\":0,\"y\":0},");
		json.append("\"foldChildren\":false,\"branchColor\":\"#000000\",\"children\":[");
		json.append("{\"id\":\"2d211f25-94f5-4daf-a3d8-386e47d5e3d7\",\"parentId\":\"5ec97414-4767-4693-9071-4e240c3921fc\",");
		json.append("\"text\":{\"caption\":\"第一级节点\",\"font\":{\"style\":\"normal\",\"weight\":\"normal\",\"decoration\":\"line-through\",\"size\":15,\"color\":\"#000000\"}},");
		json.append("\"offset\":{\"x\":182,\"y\":100},\"foldChildren\":false,\"branchColor\":\"#ca4917\"},");
		json.append("{\"id\":\"2d211f25-94f5-4daf-a3d8-386e47333333\",\"parentId\":\"5ec97414-4767-4693-9071-4e240c3921fc\",");
		json.append("\"text\":{\"caption\":\"第3级节点\",\"font\":{\"style\":\"normal\",\"weight\":\"normal\",\"decoration\":\"line-through\",\"size\":15,\"color\":\"#000000\"}},");
		json.append("\"offset\":{\"x\":182,\"y\":100},\"foldChildren\":false,\"branchColor\":\"#ca4917\"},");
		json.append("{\"id\":\"2d211f25-94f5-4daf-a3d8-386e47111111\",\"parentId\":\"5ec97414-4767-4693-9071-4e240c3921fc\",");
		json.append("\"text\":{\"caption\":\"第2级节点\",\"font\":{\"style\":\"normal\",\"weight\":\"normal\",\"decoration\":\"line-through\",\"size\":15,\"color\":\"#000000\"}},");
		json.append("\"offset\":{\"x\":182,\"y\":100},\"foldChildren\":false,\"branchColor\":\"#ca4917\"}");
		json.append("]");
		json.append("}}");
		json.append("}]");
		return json.toString();
	}


	public void showText(String msg) {
		UIUtils.showMsg(this, msg);
	}
	private void close(){
		// Static map state is cleared first. A read record is sent only when a courseware id is
		// present. Removing message 0 then cancels the two-minute resubmission that submitReaded
		// has just scheduled.
		clear();
		if(re!=null&&re.getCoursewareId()!=null&&!"".equals(re.getCoursewareId()))
		{
			submitReaded();
		}
		removeMessages(0);
	}
	/**
	 * 提交已读信息
	 */
	private void submitReaded() {
		// Reports the item as fully read and schedules MSG_SUBMITRECOD in two minutes. Because
		// handleMessage calls this method again, the report repeats every two minutes until
		// message 0 is removed.
		submitRecod(re.getCoursewareId(), "1_0", "100");
		this.removeMessages(MSG_SUBMITRECOD);
		this.sendEmptyMessageDelayed(MSG_SUBMITRECOD, 2*60*1000);
	}

	/**
	 * 提交观看记录
	 */
	public void submitRecod(final String id,final String position,
			final String percent) {
		// Runs on its own thread. The token is appended to the configured URL, errors are only
		// printed, and the response is ignored. The parameter key is sent spelled "postion".
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("id", id);
				para.put("postion", position);//1_0
				para.put("percent", percent);//用户观看进度
				String submitRecodUrl=UIUtils.getUrl(EPelteRiaActivity.this,R.string.submitRecod);
				submitRecodUrl+="&token="
						+ UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(submitRecodUrl, para);
				HttpService httpService = HttpService.instance();
				try {
					httpService.loadNetWorkData(parameters);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 根据课件资源id查询之前观看到的记录，并更新课件id
	 */
	public void loadIdOfPlayHistory(final String cid, final String source, final String position) {
		// Runs on its own thread. Whether or not the request succeeds, it then posts
		// MSG_SUBMITRECOD, which starts the repeating read report.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("subId", cid);
				para.put("source", source);//资源来源
				para.put("postion", position);//位置
				String loadIdOfPlayHistoryUrl=UIUtils.getUrl(EPelteRiaActivity.this,R.string.loadIdOfPlayHistory);
				loadIdOfPlayHistoryUrl+="&token="
						+ UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl, para);
				// The response is parsed into this entity, and its id field is read after a
				// successful call.
				ResourcesChildTypeEntity resourcesChildType=new ResourcesChildTypeEntity();
				try {
					HttpService.instance()
							.loadNetWorkData(parameters,resourcesChildType,null);
					// The fetched id replaces the courseware id only when the request succeeded.
					re.setCoursewareId(resourcesChildType.id);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParseException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
				// MSG_SUBMITRECOD then submits it.
				sendEmptyMessage(MSG_SUBMITRECOD);
			}
		}).start();
	}

	private void clear() {
		// Every NodeUtil collection is emptied and a fresh root is set, so the next layout starts
		// from nothing.
		NodeUtil.s_node_national.clear();
		NodeUtil.s_textMap.clear();
		NodeUtil.s_lineMap.clear();
		NodeUtil.s_node_national_left.clear();
		NodeUtil.s_node_national_right.clear();
		NodeUtil.s_node_center.clear();
		NodeUtil.s_node_left.clear();
		NodeUtil.s_node_right.clear();
		NodeUtil.s_rect.clear();
		NodeUtil.root=new DataEntity();
		NodeUtil.widthL=0;
		NodeUtil.widthR=0;
		NodeUtil.heightL=0;
		NodeUtil.heightR=0;
		if(mainLayout!=null){
			mainLayout.removeAllViews();
		}
		showView.clear();
		showDataArea=null;
		showNodeId.clear();
		// The icon bitmaps are recycled here, so they cannot be drawn after clear.
		if(openImage!=null){
			openImage.recycle();
		}
		if(closeImage!=null){
			closeImage.recycle();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// close() may schedule message 0 again through submitReaded, but removes it before
		// returning.
		removeMessages(0);
		close();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Also the code removed by removeMessages(0), which ends the repeating read report.
	 */
	final static int MSG_SUBMITRECOD=0;
	@Override
	public void handleMessage(HandlerBaseActivity activity, Message msg) {
		switch (msg.what) {
		case MSG_SUBMITRECOD:
			submitReaded();
			break;
		// Centres the root on screen; a root at (41,600) on a 480x800 screen scrolls to
		// (-199,200).
		case 1:
			mainLayout.scrollTo(NodeUtil.root.center_x-screenWidth/2, NodeUtil.root.center_y-screenHeight/2);
			closeWaitDialog();
			break;
		case 2:
			showText(msg.obj+"");
			break;
		// Closes the wait dialog, requests landscape only when landscape is already requested,
		// then clears state without finishing.
		case 3:
			closeWaitDialog();
			if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}				
			close();
			break;
		case 500:
			close();
			finish();
			break;
		}
		
	}
	
	/**
	 * onDown records which node and which part of it were hit; onSingleTapUp acts on that;
	 * onScroll pans the view and refreshes the visible nodes.
	 */
	class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			 // Acts on the node stored by the last onDown. A tap on the fold icon of a node with
			 // children toggles it and pushes the new state down the subtree.
			 if(!"".equals(moveId)){
				 DataEntity de=NodeUtil.s_textMap.get(moveId);
				 if(de.isHaveChild()&&isPressImage){
					 if(de.isOpen()){
						 de.setOpen(false);
					 }else{
						 de.setOpen(true);
					 }
					 NodeUtil.s_textMap.put(de.getSid(), de);
					 boolean isopen=de.isOpen();
					 List<String> child=NodeUtil.s_node_national.get(moveId);
					 if(child!=null&&child.size()>0){
						 setChildNodeStatus(child, isopen);
					 }
				 }
				 // Only a change of selection moves the highlight: the new node is marked and the
				 // previous one unmarked.
				 if(!moveId.equals(oldMoveId)){
					 //有变化
					 de.setBgColor(true);
					 NodeUtil.s_textMap.put(moveId+"", de);
					 
					 if(!"".equals(oldMoveId)){
						 DataEntity oldDe=NodeUtil.s_textMap.get(oldMoveId);
						 oldDe.setBgColor(false);
						 NodeUtil.s_textMap.put(oldMoveId+"", oldDe);
					 }
					 
					 oldMoveId=moveId;
				 }
				 isPressImage=false;
				 // Views are rebuilt so the new show flags and highlight take effect.
				 createNodeView();
	        	mainLayout.postInvalidate();
	        }
			return false;
		}
		 @Override
		public boolean onDown(MotionEvent e) {
			 // Touches are matched in layout coordinates, the same coordinate space as the node
			 // centres.
			 endX=(int) e.getX()+mainLayout.getScrollX();
		       endY=(int) e.getY()+mainLayout.getScrollY();
		       if(showNodeId!=null){
		    	   for (String id : showNodeId) {
						DataEntity de=NodeUtil.s_textMap.get(id);
						int nodeName_length=de.getRowCharSize()*new_fontSize+10;
						int node_length=nodeName_length+offsetW;
						// Only nodes on the same horizontal and vertical side of the root centre
						// as the touch are tested. Points exactly on the root's centre lines match
						// none.
						if(((endX>NodeUtil.root.center_x&&de.getCenter_x()>NodeUtil.root.center_x)||
								(endX<NodeUtil.root.center_x&&de.getCenter_x()<NodeUtil.root.center_x))&&
								((endY>NodeUtil.root.center_y&&de.getCenter_y()>NodeUtil.root.center_y)||
								(endY<NodeUtil.root.center_y&&de.getCenter_y()<NodeUtil.root.center_y))){
							//出现在同象限
							if(endX>de.getCenter_x()-(de.isLeft()?offsetW:0)&&
									endX<(de.getCenter_x()+node_length+(de.isLeft()?0:offsetW))&&
									endY>de.getCenter_y()-de.getRow()*new_fontSize-10&&
									endY<de.getCenter_y()&&de.isShow()){
								//在节点区域
								moveId=de.getSid();
								// The icon zone is checked inside the hit box, with 18 extra
								// pixels above and below.
								if(((de.isLeft()&&endX>de.getCenter_x()-offsetW*2&&endX<de.getCenter_x())||
										(!de.isLeft()&&endX>de.getCenter_x()+nodeName_length&&endX<de.getCenter_x()+node_length+offsetW*2)
										)&&
										(endY>de.getCenter_y()-de.getRow()*new_fontSize-10-18&&
										endY<de.getCenter_y()+18)&&
										de.isShow()
										){
									//在启动按钮区
									isPressImage=true;
								}
								return false;
							}
							
						}

					}
		       }
		        
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
				// Scrolling down stops past the root's needed height minus three quarters of a
				// screen. With screen 800 and need 2000, a new scrollY above 1400 is refused.
				if((distanceY>0&&
						(mainLayout.getScrollY()+distanceY)>(NodeUtil.root.getNeedHeight()-screenHeight/4*3)&&
						(mainLayout.getScrollY()+distanceY)<mainLayout.getHeight())
						){
					//向下滑动不能超出下边高
					distanceY=0;
				}else if((distanceY<0&&
						(mainLayout.getScrollY()+distanceY)<-screenHeight/4)){
					//向上滑动不能超出上边高
					distanceY=0;
				}
				// Horizontally, the scroll may go no more than 10 left of zero, or beyond the
				// needed width minus three quarters of a screen.
				if(distanceX<0&&(mainLayout.getScrollX()+distanceX)<-10){
					//向右滑动右边距不能小于10
					distanceX=0;
				}else if(distanceX>0&&
						(mainLayout.getScrollX()+distanceX)>(NodeUtil.root.getNeedWidth()-screenWidth/4*3)&&
						(mainLayout.getScrollX()<mainLayout.getWidth())){
					//向左滑动左边距整个图形的一半时停止
					distanceX=0;
				}
				
				//中心点移动
				centerPoint.x+=(int)distanceX;
				centerPoint.y+=(int)distanceY;
				
				// The visible set is recomputed from the cached side lists before the layout
				// actually scrolls.
				getShowNodeId((int)distanceX,(int)distanceY,false);
				mainLayout.scrollBy((int)distanceX, (int)distanceY);
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
		
	}
	
	public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        boolean isBusy=false;
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The detector's factor is relative to the last event, so the scales multiply: 1.0
			// times 1.1 gives 1.1 and font size 19.
			float curscale=scale*detector.getScaleFactor();
			// Steps outside 0.6 to 3 are ignored. Returning true still consumes the factor, so the
			// next step is measured from here.
			if(curscale<0.6f||curscale>3){
				return true;
			}else{
				if(!isBusy){
					isBusy=true;
					// A full relayout at the new scale, then a scroll that puts the rescaled
					// centerPoint in the middle of the screen.
					initNodeAndLine(curscale);
					mainLayout.scrollTo(centerPoint.x-screenWidth/2, centerPoint.y-screenHeight/2);
					isBusy=false;
				}
			}
			
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			isBusy=false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}
	}

	@Override
	public UIService newUIServiceInstance() {
		// Returns a new UI service instance on each call.
		return new ZenvaDorEPelteRiaService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}
	
}
