/*
 * Shows a tree of text nodes fanned out left and right of a root node, inside a full-screen
 * FrameLayout that the user can scroll, pinch-zoom, tap to open or close branches, and drag nodes
 * in. onCreate loads the tree on a worker thread. initNodeAndLine then sizes every subtree with
 * mathChildNeedSpace, places nodes and their connecting lines with itratorNode, and lets
 * getShowNodeId pick the nodes near the screen centre, which createNodeView turns into
 * NodeTextView children. Node data lives in static NodeUtil collections (nodes by id, lines by id,
 * child-id lists by parent id, and left/centre/right id lists), which clear() empties when the
 * screen opens and when it closes. Handler message 0 reports reading progress and reschedules
 * itself every 120000 ms until close removes it; message 1 scrolls to the root after loading, and
 * message 500 closes the screen.
 */
package com.common.activity.reader;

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
import com.common.activity.NodeTextView;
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

public class EPelteRiaActivity extends HandlerBaseActivity {
	/**
	 * Static, so a value set by one instance carries over to the next. loadDataById replaces it
	 * with the resource's local path when there is one, and its ending, ".json" or ".xml", picks
	 * the parser.
	 */
	public  static String XMLFILENAME="test.json";
	/**
	 * Comes from the intent extra "resource" and supplies the title, URLs and courseware id; the
	 * local ".json" branch of loadDataById replaces it with a new entity.
	 */
	ResourceEntity re=null;
	/**
	 * Layout size chosen by initNodeAndLine, never smaller than the screen in either direction.
	 */
	private int width=0;
	private int height=0;
	/**
	 * Font size in pixels, 18 times scale truncated: scale 1.5 gives 27. Every node size and
	 * position formula multiplies by it.
	 */
	public int new_fontSize=0;
	
	/**
	 * onScale only applies factors that keep it between 0.6 and 3.
	 */
	public float scale=1;//表示放大的系数
	
	/**
	 * Size of the open-node image; it serves as the button width in hit tests and layout offsets.
	 */
	public int offsetW=0;
	public int offsetH=0;
	
	public FrameLayout mainLayout;//最底层的容器
	public Bitmap openImage;
	public Bitmap closeImage;
	/**
	 * Screen centre in layout coordinates. It starts at the root centre, moves with each scroll
	 * and is rescaled after each zoom.
	 */
	private Point centerPoint;
	/**
	 * Ids of the nodes that get a view; getShowNodeId replaces the list on each call.
	 */
	private List<String> showNodeId = new ArrayList<String>();
	private HashMap<String, NodeTextView> showView = new HashMap<String, NodeTextView>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.knowledge_map);
		// Runs before the bitmaps below are decoded, so here it mainly empties the static NodeUtil
		// state left by an earlier screen.
		clear();
		// The intent must carry this extra: the title lookup below dereferences it without a
		// check.
		re=(ResourceEntity) getIntent().getSerializableExtra("resource");
		 
		// These overwrite the 320x480 defaults that the visible-area and scroll limits use.
		screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight=this.getWindowManager().getDefaultDisplay().getHeight();
		
		openImage = BitmapFactory.decodeResource(getResources(), R.drawable.common_node_open);
		closeImage=BitmapFactory.decodeResource(getResources(), R.drawable.common_node_close);
		offsetW=openImage.getWidth();
		offsetH=openImage.getHeight();
		mainLayout=(FrameLayout)findViewById(R.id.frameLayout);
		// Single-pointer events go to gd and multi-pointer events go to the scale detector; see
		// onTouchEvent.
		gd = new GestureDetector(this, new MySimpleOnGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(
				this,new ScaleGestureListener());
		
		 text_exit=(TextView)findViewById(R.id.pelteria_head_exit);
	     text_title=(TextView)findViewById(R.id.pelteria_head_title);
	      
	     text_exit.setOnClickListener(new View.OnClickListener(){
	    	 public void onClick(View view)
	    	 {
	    		// Message 500 runs close() and then finishes the activity.
	    		sendEmptyMessage(500);
	    	 }
	     });
	     text_title.setText(re.getTitle());
	     this.showWaitDialog();
	     // Loading, layout and the history request run off the UI thread; view changes go through
	     // post and handler messages.
	     new Thread(new Runnable(){
	    	 public void run() {
	    		 try {
	    			 // A failed load is only printed. Layout still runs, and with no root id
	    			 // initNodeAndLine shows a notice and queues message 500 after 3000 ms.
	    			 loadDataById();
				} catch (Exception e) {
					e.printStackTrace();
				}
					initNodeAndLine(scale);   
					// Message 1 scrolls the root into the screen centre and closes the wait dialog
					// that was opened above.
					sendEmptyMessage(1);
					// The position argument is the resource position followed by "_", so position
					// 3 is sent as "3_".
					loadIdOfPlayHistory( re.getCoursewareId(), re.getSource(), new StringBuilder().append(re.getPosition()).append("_").toString());	
	    	 } 
	     }).start();
	}
	private GestureDetector gd;

	// ScaleGestureDetector用于监测多点触控的一个类
	private ScaleGestureDetector mScaleGestureDetector = null;
	
	/**
	 * With two or more pointers only the scale detector sees the event. Otherwise MOVE drags the
	 * node in moveId while touchType is 1, UP resets touchType to 0, and every single-pointer
	 * event is then passed on to gd.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			return mScaleGestureDetector.onTouchEvent(event);
		}
		else {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if(touchType==1)//拖动
				{
					dragNode(event);
				}
				break;
			case MotionEvent.ACTION_UP:
					touchType=0;
				break;
			}
			return gd.onTouchEvent(event);
		}
	}
	public int touchType=0;//0为连续滑动，1为移动节点
	/**
	 * Offsets added to the finger position when dragNode computes a node's new centre.
	 */
	public float disX=0,disY=0;
	/**
	 * moveId is the node hit by onDown; oldMoveId is the node highlighted before, or "" when none
	 * is.
	 */
	String moveId="",oldMoveId="";
	/**
	 * Set by onDown when the press lands on the open/close button zone, and cleared by the next
	 * single tap.
	 */
	boolean isPressImage=false;
	/**
	 * Press position from onDown in layout coordinates, that is, touch position plus current
	 * scroll.
	 */
	private int endX;
	private int endY;
	class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		 @Override
         public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
         }
		 @Override
		    public boolean onSingleTapUp(MotionEvent e) {
				// Acts only when onDown found a node. A node with children whose button was
				// pressed flips its open flag and passes it down to the descendants. The tapped
				// node is highlighted and the previous one loses its highlight, and then all views
				// are rebuilt.
				if(!"".equals(moveId))
				{
					DataEntity de=NodeUtil.s_textMap.get(moveId);
					if(de.isHaveChild()&&isPressImage)//有子孩子
					{
						if(de.isOpen())//开着的，则合上
						{
							de.setOpen(false);
						}else{
							de.setOpen(true);
						}
						NodeUtil.s_textMap.put(de.getSid(), de);
						boolean isopen=de.isOpen();
						// Child ids are kept per parent id in s_node_national.
						List<String> child=NodeUtil.s_node_national.get(moveId);
						if(child!=null&&child.size()>0)
							setChildNodeStatus(child, isopen);
					}
					// Tapping the node that is already highlighted leaves the highlight as it is.
					if(!moveId.equals(oldMoveId))
					{
						de.setBgColor(true);
						NodeUtil.s_textMap.put(String.valueOf(moveId), de);
						if(!"".equals(oldMoveId))
						{
							DataEntity de1=NodeUtil.s_textMap.get(oldMoveId);
							de1.setBgColor(false);
							NodeUtil.s_textMap.put(oldMoveId, de1);
						}
						oldMoveId=moveId;
						}
						isPressImage=false;
						createNodeView();
						mainLayout.postInvalidate();
					}
					return false;
		    	}
	
		 	public void onShowPress(MotionEvent e) {
	            return;
	         }
	       
	    	/**
	    	 * Clamps each scroll step to zero once it would pass a limit. Downward scrolling stops
	    	 * past needHeight minus three quarters of a screen: with screenHeight 800 and
	    	 * needHeight 2000, scrollY cannot grow past 2000-600=1400. Upward scrolling stops a
	    	 * quarter screen above the top, leftward scrolling 10 px left of the origin, and
	    	 * rightward scrolling past needWidth minus three quarters of the screen width.
	    	 */
	    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                                             float distanceY) {
	    		if(distanceY>0&&(mainLayout.getScrollY()+distanceY)>(NodeUtil.root.getNeedHeight()-screenHeight/4*3)
	    									&&(mainLayout.getScrollY()+distanceY)<mainLayout.getHeight())
	    			distanceY=0;
	    		else if(distanceY<0&&(mainLayout.getScrollY()+distanceY)<-screenHeight/4)
	    			distanceY=0;
	    		if(distanceX<0&&(mainLayout.getScrollX()+distanceX)<-10)
	    				distanceX=0;
	    		else if(distanceX>0&&(mainLayout.getScrollX()+distanceX)>NodeUtil.root.getNeedWidth()-screenWidth/4*3
	    				&&(mainLayout.getScrollX()<mainLayout.getWidth()))
	    			distanceX=0;
	    		// centerPoint moves before getShowNodeId, which then builds its area around the
	    		// moved centre plus the same distances.
	    		centerPoint.x=(int) (centerPoint.x+distanceX);
	    		centerPoint.y=(int) (centerPoint.y+distanceY);
	    		getShowNodeId((int)distanceX, (int)distanceY, false);
	    		mainLayout.scrollBy((int)distanceX, (int)distanceY);
	    		return true;
	         }
	    	
			public void onLongPress(MotionEvent e) {
	           return;
	         }

			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			 public boolean onDown(MotionEvent e) {
			    	// Adding the scroll offsets turns screen coordinates into the layout
			    	// coordinates that node centres use.
			    	endX=(int) e.getX()+mainLayout.getScrollX();
					endY=(int) e.getY()+mainLayout.getScrollY();
					if(showNodeId!=null)
					{	
						for(String id:showNodeId)
						{
							DataEntity de=NodeUtil.s_textMap.get(id);
							// Text box width: characters per row times font size plus 10; with
							// rowCharSize 5 and font 18 that is 100.
							int nodeName_length=de.getRowCharSize()*new_fontSize+10;//文字框的宽度
							int node_length=nodeName_length+offsetW;//文字框的宽度+展开按钮的宽度
							// The press and the node must lie in the same quadrant around the root
							// centre. A press exactly on the root's x or y matches no node,
							// because all comparisons are strict.
							if(((endX>NodeUtil.root.center_x&&de.getCenter_x()>NodeUtil.root.center_x)
									||(endX<NodeUtil.root.center_x&&de.getCenter_x()<NodeUtil.root.center_x))
							&&	
							((endY>NodeUtil.root.center_y&&de.getCenter_y()>NodeUtil.root.center_y)
									||(endY<NodeUtil.root.center_y&&de.getCenter_y()<NodeUtil.root.center_y)))	
							if(
									endX>de.getCenter_x()-(de.isLeft()?offsetW:0)&&
									endX<de.getCenter_x()+node_length+(de.isLeft()?0:offsetW)&&
									endY>de.getCenter_y()-de.getRow()*new_fontSize-10&&
									endY<de.getCenter_y()&&
									de.isShow()
								)
							{
								// The first matching node in showNodeId wins, and the loop ends at
								// the return below.
								moveId=de.getSid();
								// The button zone is twice the button width on the node's outer
								// side and 18 px taller above and below the text box.
								if(((de.isLeft()&&(endX>(de.getCenter_x()-offsetW*2))&&endX<de.getCenter_x())
										||(!de.isLeft()&&(endX>de.getCenter_x()+nodeName_length)&&endX<de.getCenter_x()+node_length+offsetW*2))
										&&endY>(de.getCenter_y()-de.getRow()*new_fontSize-10-18)
											&&endY<(de.getCenter_y()+18)&&de.isShow())//如果点击展开，则遍历整个子孩子集合，显示或不显示
								{
									isPressImage=true;
								}
								return false;
							}
						}
					}
			    	return false;
			    }
	     }
	

	public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		boolean isBusy=false;
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is relative to the last applied step, so scale 1 with factor 1.2 gives
			// 1.2 and a font size of 21.
			float curscale=scale*detector.getScaleFactor();
			if(curscale<0.6||curscale>3)
			{
				// Returning true tells the detector that the step is used up, so an out-of-range
				// factor is dropped rather than added to the next one.
				return true;
			}
			else if(!isBusy)
			{
				isBusy=true;
				// A full relayout at the new scale, after which the saved centre is scrolled back
				// into the middle of the screen.
				initNodeAndLine(curscale);
				mainLayout.scrollTo(centerPoint.x-screenWidth/2, centerPoint.y-screenHeight/2);
				isBusy=false;
			}

			return true;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
			isBusy=false;
		}
	}
	
	/**
	 * Sets the show flag on each listed node and recurses only into children that have children
	 * and are open, so a closed subtree keeps its own hidden state. Showing adds ids to showNodeId
	 * without duplicates; hiding leaves the list unchanged.
	 */
	private void setChildNodeStatus(List<String> ids,boolean showStatus)
	{
		int size=ids.size();
		for(int i=0;i<size;i++)
		{
			DataEntity de=NodeUtil.s_textMap.get(ids.get(i));
			de.setShow(showStatus);
			NodeUtil.s_textMap.put(de.getSid(), de);
			if(showStatus)
			if(!showNodeId.contains(de.getSid()))
			{
				showNodeId.add(de.getSid());
			}
			if(de.isHaveChild()&&de.isOpen())//有孩子
			{
				List<String> list=NodeUtil.s_node_national.get(de.getSid());
				if(list!=null&&list.size()>0)
					setChildNodeStatus(list, showStatus);
			}
		}
	}
	
	/**
	 * Moves the node in moveId so that its centre follows the finger plus disX/disY. A move is
	 * refused when it brings the node within 100 px of its line start: for a right node with its
	 * line starting at x=500, a target x of 560 is below 600 and is ignored. Accepted moves shift
	 * all descendants by the same delta and redraw.
	 */
	private void dragNode(MotionEvent event)
	{
		int endX=(int) event.getX()+mainLayout.getScrollX();
		int endY=(int) event.getY()+mainLayout.getScrollY();
		
		 if(!"".equals(moveId))
			{
				DataEntity de=NodeUtil.s_textMap.get(moveId);
				int namelength= de.getRowCharSize()*new_fontSize+10;
				LineEntity le=NodeUtil.s_lineMap.get(moveId);
				if(de.isLeft())//选中的节点在左侧
				{
					if((int)disX+endX+namelength>le.getStart().x-100)
						return;
				}else{
					if((int)disX+endX<le.getStart().x+100)
						return;
				}
				// The delta is taken before the new centre is stored, so the children move by
				// exactly as far as this node did.
				int x=(int) disX+endX-de.getCenter_x();
				int y=(int) disY+endY-de.getCenter_y();
				de.setShow(true);
				de.setCenter_x((int) disX+endX);
				de.setCenter_y((int) disY+endY);
				// The side is recomputed from the line start. A left node's line ends at its right
				// text edge and a right node's line ends at its left edge, at the text's middle
				// height.
				if(le.getStart().x>=de.getCenter_x())//在左侧
				{
					de.setLeft(true);
					le.setEnd(new Point(de.getCenter_x()+namelength,de.getCenter_y()-5-de.getRow()*new_fontSize/2));
				}
				else
				{
					de.setLeft(false);
					le.setEnd(new Point(de.getCenter_x(),de.getCenter_y()-5-de.getRow()*new_fontSize/2));
				}
				 Point[] ctrlPoint=NodeUtil.getContrlPoint2(100,le.getStart().x,le.getStart().y,le.getEnd().x,le.getEnd().y);
				 le.setContorl_start(ctrlPoint[0]);
                 le.setContorl_end(ctrlPoint[1]);
				NodeUtil.s_textMap.put(de.getSid(), de);
				NodeUtil.s_lineMap.put(de.getSid(), le);
				if(de.isHaveChild())
				{
					redrawChildNodeForDrag(de,x,y);
				}
				mainLayout.postInvalidate();
			}
	}
	/**
	 * Visits descendants depth-first and parents before children, so each child's line is rebuilt
	 * by getLineEntityByNode against a parent that has already moved.
	 */
	private void redrawChildNodeForDrag(DataEntity base,int x,int y)//遍历所有孩子节点重写设置位置
	{
		List<String> child=NodeUtil.s_node_national.get(base.getSid());
		if(child!=null&&child.size()>0)
		{
			for(int i=0;i<child.size();i++)
			{
				String sonId=child.get(i);
				DataEntity childNode=NodeUtil.s_textMap.get(sonId);
				childNode.setCenter_x(childNode.getCenter_x()+x);
				childNode.setCenter_y(childNode.getCenter_y()+y);
				NodeUtil.s_textMap.put(childNode.getSid(),childNode);
				LineEntity le=NodeUtil.s_lineMap.get(childNode.getSid());
				le=NodeUtil.getLineEntityByNode(base, childNode, le, new_fontSize, offsetW);
				NodeUtil.s_lineMap.put(childNode.getSid(), le);
				if(childNode.isHaveChild())
				{
					redrawChildNodeForDrag(childNode,x,y);
				}
			}
		}
	}
	
	
	/**
	 * Rectangle two screens wide and two screens high centred on centerPoint; nodes that touch it
	 * get views.
	 */
	private Rect showDataArea;
	private int screenWidth=320;
	private int screenHeight=480;
	/**
	 * Queues the rebuild through post, so callers on the loading thread or in gesture callbacks do
	 * not change views themselves. The root view is added last, which in a FrameLayout draws it
	 * above the other nodes.
	 */
	private void createNodeView()
	{
		this.post(new Runnable() {
			public void run() {
				mainLayout.removeAllViews();
				 for(String id:showNodeId)
				 {
					NodeTextView nv=new NodeTextView( EPelteRiaActivity.this,id);
					showView.put(id, nv);
					mainLayout.addView(nv);
				 }
				NodeTextView nv=new NodeTextView( EPelteRiaActivity.this,NodeUtil.root.getSid());
				showView.put(NodeUtil.root.getSid(), nv);
				mainLayout.addView(nv);
			}
		});
	}
	/**
	 * 按缩放系数布置所有节点和连线
	 * 
	 */
	private void initNodeAndLine(float curScale)
	{
		// Zeroed before each layout; widthL and widthR feed the root's needed width and the
		// centred root position below.
		NodeUtil.widthL=0;
		NodeUtil.widthR=0;
		NodeUtil.heightL=0;
		NodeUtil.heightR=0;
		// The old layout size is kept so that centerPoint can be rescaled after the new size is
		// set.
		int oldWidth=mainLayout.getLayoutParams().width;
		int oldHeight=mainLayout.getLayoutParams().height;
		this.scale=curScale;
		new_fontSize=(int) (18*scale);
		NodeUtil.root.setShowDirection(NodeUtil.ISSHOWDIRECTION);//根节点根据设置的分布来显示
		NodeUtil.root.setShow(true);
		NodeUtil.root.setOpen(true);//root默认为打开状态
			// Must run before any placement: itratorNode reads the needHeight that this pass
			// writes on every node.
			mathChildNeedSpace(NodeUtil.root);//获取整体所占的宽高
			NodeUtil.changNodeShowOrder();
			// Replaces the width that mathChildNeedSpace gave the root: the left and right side
			// widths plus the root text plus 100.
			NodeUtil.root.setNeedWidth(NodeUtil.widthL+NodeUtil.widthR+NodeUtil.root.getRowCharSize()*new_fontSize+100);
			// Height is the larger of the screen height and needHeight+120: a screen of 800 and a
			// need of 1000 give 1120.
			if(screenHeight>(NodeUtil.root.getNeedHeight()+120))
				height=screenHeight;
			else
			height=NodeUtil.root.getNeedHeight()+120;//加120是为了防止最底下的节点被遮住
			if(screenWidth>NodeUtil.root.getNeedWidth())
			width=screenWidth;
			else
				width=NodeUtil.root.getNeedWidth();
			if(NodeUtil.root.getSid()!=null&&!"".equals(NodeUtil.root.getSid()))//有根节点
			{
				mainLayout.getLayoutParams().width=width;
				mainLayout.getLayoutParams().height=height;
				/*
				 * 开始组装 放置所有的节点
				 */
				NodeUtil.s_textMap.put(NodeUtil.root.getSid(), NodeUtil.root);
				setBaseRootCenter(NodeUtil.root);
				DataEntity en = NodeUtil.root;
				// The right side starts 120 px down, plus half of heightMarginTop when that is
				// above 200: 300 gives 150+120=270.
				int top_margin=0;
				if(NodeUtil.heightMarginTop>0&&NodeUtil.heightMarginTop>200)
					top_margin=NodeUtil.heightMarginTop/2;
				top_margin+=120;
				itratorNode(en,top_margin,Direction.RIGHT, true);
				top_margin=0;
				// The left side mirrors this for values below -200: -400 gives 200+120=320.
				if(NodeUtil.heightMarginTop<0&&NodeUtil.heightMarginTop<-200)
					top_margin=-NodeUtil.heightMarginTop/2;
				top_margin+=120;
				itratorNode(en, top_margin,Direction.LEFT, true);
				
				// On later layouts the centre keeps its relative position: with the width going
				// from 1000 to 1500, x=400 becomes 600.
				if(centerPoint==null)
					centerPoint=new Point(NodeUtil.root.center_x,NodeUtil.root.center_y);
				else{
					float widthPer=(float)width/oldWidth;
					float heightPer=(float)height/oldHeight;
					centerPoint.x=(int) (centerPoint.x*widthPer);
					centerPoint.y=(int) (centerPoint.y*heightPer);
				}
				// Passing true rebuilds the left/centre/right lists from the new line positions.
				getShowNodeId(0,0,true);
			}
			else
			{
				UIUtils.showMsg(this, "数据不完整，无法显示！");
				sendEmptyMessageDelayed(500, 3000);
				
				
			}
	}
	
	/**
	 * With type false and a filled centre list, only one list is scanned, chosen by where the
	 * centre lies: within half a screen width of the root it is the centre list (screen 720 and
	 * root x 1000 give 640 to 1360), left of that it is the left list, right of it the right list.
	 * Each x falls into one of these three branches. Otherwise all three lists are rebuilt, and
	 * views are created in both cases.
	 */
	private void getShowNodeId(float x,float y,boolean type)//当type为true时，s_node_center s_node_left s_node_right尚无值
	{
		showDataArea=new Rect((int)(centerPoint.x-screenWidth*1+x),(int)(centerPoint.y-screenHeight*1+y),//约束范围是窗口的1倍
				(int)(centerPoint.x+screenWidth*1+x),(int)(centerPoint.y+screenHeight*1+y));
		
		showNodeId=new ArrayList<String>();
		if(!type&&NodeUtil.s_node_center.size()>0)//type为是初始时，或其它情况
		{
			List<String> list=null;
			if(centerPoint.x>NodeUtil.root.center_x-screenWidth*1/2&&centerPoint.x<NodeUtil.root.center_x+screenWidth*1/2)
				list=NodeUtil.s_node_center;
			else if(centerPoint.x<NodeUtil.root.center_x)
				list=NodeUtil.s_node_left;
			else if(centerPoint.x>NodeUtil.root.center_x)
				list=NodeUtil.s_node_right;
			for(String id:list)
			{
				DataEntity de=NodeUtil.s_textMap.get(id);
				if(de.isShow()){
		
				LineEntity le=NodeUtil.s_lineMap.get(id);
				
				// A shown node is kept when either line end, its centre, its text midpoint or its
				// right text end lies in the area, or when its parent is the root.
				if (showDataArea.contains(le.getStart().x,le.getStart().y)
						||showDataArea.contains(le.getEnd().x,le.getEnd().y)
						||showDataArea.contains(de.getCenter_x(),de.getCenter_y())//中心点
						||showDataArea.contains(de.getCenter_x()+de.getRowCharSize()*new_fontSize/2,de.getCenter_y())//左中心点
						||showDataArea.contains(de.getCenter_x()+de.getRowCharSize()*new_fontSize,de.getCenter_y())//右中心点
						||de.getSpid().equals(NodeUtil.root.getSid()))//根节点的直接子节点一直显示
				{
				showNodeId.add(id);
				}
				}
			}
		}else{
			// Cleared before refilling, since getNodeListByPosition only appends.
			NodeUtil.s_node_center.clear();
			NodeUtil.s_node_left.clear();
			NodeUtil.s_node_right.clear();
			getNodeListByPosition();
		}
		createNodeView();
		
	}
	/**
	 * 通过算出最小的可显示的区域，并标记每一个点位于何位置 左、中、右
	 */
	private void getNodeListByPosition()
	{
		for (Map.Entry<String, LineEntity> el: NodeUtil.s_lineMap.entrySet()) {
    		DataEntity de=NodeUtil.s_textMap.get(el.getKey());
	    	{
		    	LineEntity le=el.getValue();
				if(le.getStart().x>NodeUtil.root.center_x-screenWidth*1
						||le.getEnd().x>NodeUtil.root.center_x-screenWidth*1)//位于根节点左右各一屏宽的中间区域
					if(le.getStart().x<NodeUtil.root.center_x+screenWidth*1
							||le.getEnd().x<NodeUtil.root.center_x+screenWidth*1)
					NodeUtil.s_node_center.add(el.getKey());
				
				
				if(le.getStart().x>=NodeUtil.root.center_x
						&&le.getEnd().x>=NodeUtil.root.center_x)
				{
					if(le.getStart().x>NodeUtil.root.center_x
							||le.getEnd().x>NodeUtil.root.center_x)
						NodeUtil.s_node_right.add(el.getKey());
				}
				else
					NodeUtil.s_node_left.add(el.getKey());
				
				// This first pass tests the line ends, the node centre, the text midpoint and a
				// direct-root-child parent; it does not test isShow.
				if ( showDataArea.contains(le.getStart().x,le.getStart().y)
						||showDataArea.contains(le.getEnd().x,le.getEnd().y)
						||showDataArea.contains(de.getCenter_x(),de.getCenter_y())//中心点
						||showDataArea.contains(de.getCenter_x()+de.getRowCharSize()*new_fontSize/2,de.getCenter_y())//左中心点
						
						||de.getSpid().equals(NodeUtil.root.getSid()))//根节点的直接子节点一直显示
				{
					showNodeId.add(el.getKey());
				}
	    	}
		}
	}
	/**
	 * 设置根节点在界面的位置
	 * @param baseRoot
	 */
	private void setBaseRootCenter(DataEntity baseRoot)
	{
		if(NodeUtil.ISSHOWDIRECTION.equals(Direction.LEFT))
		{
			baseRoot.setCenter_x(width-5-baseRoot.getName().length()*new_fontSize/2);
			baseRoot.setCenter_y(height/2);
		}
		else if(NodeUtil.ISSHOWDIRECTION.equals(Direction.RIGHT))
		{
			baseRoot.setCenter_x(baseRoot.getName().length()*new_fontSize/2+5);
			baseRoot.setCenter_y(height/2);
		}
		else 
			if(NodeUtil.ISSHOWDIRECTION.equals(Direction.CENTER))
		 {
			baseRoot.setCenter_x(NodeUtil.widthL+baseRoot.getRowCharSize()*new_fontSize/2+5);
			baseRoot.setCenter_y(NodeUtil.root.getNeedHeight()/2+120+18);//默认稍微下移（因为根节点有比较高的图片）
		}
	}
	/**
	 * 布置Node
	 * @param baseRoot  父节点（从根层开始）
	 * @param oldHeight  起始Height
	 * @param d  方向
	 * @param isContrl  是否控制节点的打开与显示
	 */
	public void itratorNode(DataEntity baseRoot, int oldHeight , Direction d , boolean isContrl) {
		
		List<String> child = null;
		// The root's children are stored under its id with "_L" or "_R" appended, one list per
		// side; other nodes use their plain id.
		if(baseRoot.equals(NodeUtil.root))//根节点，左右区分开来
		{
			if(d==Direction.LEFT)
			child=NodeUtil.s_node_national.get(baseRoot.getSid()+"_L");
			else
			child=NodeUtil.s_node_national.get(baseRoot.getSid()+"_R");
		}
		else
			child=NodeUtil.s_node_national.get(baseRoot.getSid());
		int baseNameLength=baseRoot.getRowCharSize() * new_fontSize;
		if (child != null && child.size() > 0) {
			// Running height of the siblings already placed; only the counter for side d grows in
			// a call.
			int brother_height = 0;//左侧兄弟节点累计占用的高度
			int brother_height_R = 0;//右侧兄弟节点累计占用的高度
			int childSize = child.size();
			DataEntity en;
			for (int i = 0; i < childSize; i++) {
				en = NodeUtil.s_textMap.get(child.get(i));
				int sonNameLength=en.getRowCharSize() * new_fontSize;//文字宽度
				// Every call from initNodeAndLine passes true, so each relayout, zoom included,
				// marks every child shown and open again.
				if (isContrl) 
				{
					if (baseRoot.getSid()==NodeUtil.root.getSid())//一级父节点
					{
						en.setShow(true);
					} else {
						en.setShow(true);// 是否显示
					}
					en.setOpen(true);
				}
				
				if (d.equals(Direction.LEFT)) {
					if(NodeUtil.root==baseRoot)//第二层哦
					{
						// Second-level left nodes sit left of the root text with a 60 px gap plus
						// the button width. Their colour comes from the palette counted from index
						// 9 down, wrapping every ten children, unless one is already set. Deeper
						// nodes take their parent's colour.
						en.setCenter_x(baseRoot.getCenter_x() - baseNameLength/2 -5-sonNameLength-offsetW-10-50);
						if(en.getLineColor()==0)
							en.setLineColor(Color.parseColor(NodeUtil.defaultLineValue[9-i%10]));
					}else{
					en.setCenter_x(baseRoot.getCenter_x() -100
							- sonNameLength-offsetW-10);
					en.setLineColor(baseRoot.getLineColor());
					}
					// With oldHeight 120, no earlier siblings, needHeight 46, one row and font 18,
					// y is 120+23+9+5=157, near the middle of the node's band.
					en.setCenter_y(Math.round(oldHeight + brother_height  + en
						.getNeedHeight() / 2+en.getRow()*new_fontSize/2+5));
					en.setShowDirection(Direction.LEFT);
					en.setLeft(true);
					}
					else {
						if(NodeUtil.root==baseRoot)//第二层哦
						   {
							// Right nodes mirror this: second-level nodes start 55 px past half
							// the root text, and deeper ones start past the whole parent text plus
							// the 100 px gap and the button.
							en.setCenter_x(baseRoot.getCenter_x()+ baseNameLength/2
									+ 5+50);
							if(en.getLineColor()==0)
								en.setLineColor(Color.parseColor(NodeUtil.defaultLineValue[i%10]));
						   }else{
						en.setCenter_x(baseRoot.getCenter_x()+ baseNameLength+100
								+ offsetW+10);
						en.setLineColor(baseRoot.getLineColor());
						   }
						en.setCenter_y(Math.round( oldHeight + brother_height_R  + en
								.getNeedHeight() / 2+en.getRow()*new_fontSize/2+5));
						en.setShowDirection(Direction.RIGHT);
						en.setLeft(false);
			}
				LineEntity le;
					// An existing line is reused and keeps its own show flag; only new lines start
					// shown.
					if(NodeUtil.s_lineMap.containsKey(child.get(i)))
						le=NodeUtil.s_lineMap.get(child.get(i));
					else
					{
						le=new LineEntity();
						le.setShow(true);
					}
				// Lines run from the parent's outer button side to the child's near text edge,
				// both ends at the middle height of their text.
				if(en.isLeft())
				{
					le.setStart(new Point(baseRoot.getCenter_x()-offsetW,baseRoot.getCenter_y()-5-baseRoot.getRow()*new_fontSize/2));
					le.setEnd(new Point(en.getCenter_x()+sonNameLength+10,en.getCenter_y()-5-en.getRow()*new_fontSize/2));
				}else{
					le.setStart(new Point(baseRoot.getCenter_x()+baseNameLength+10+offsetW,baseRoot.getCenter_y()-5-baseRoot.getRow()*new_fontSize/2));
					le.setEnd(new Point(en.getCenter_x(),en.getCenter_y()-5-en.getRow()*new_fontSize/2));
				}
				// For children of the root, or of a node whose parent id is "0", the line starts
				// at the parent centre instead.
				if("0".equals(baseRoot.getSpid())||baseRoot.getSid().equals(NodeUtil.root.getSid()))//根节点或第2层
				{
					le.setStart(new Point(baseRoot.getCenter_x(),baseRoot.getCenter_y()-baseRoot.getRow()*new_fontSize/2-5));
				}
					 Point[] ctrlPoint=NodeUtil.getContrlPoint2(100,le.getStart().x,le.getStart().y,le.getEnd().x,le.getEnd().y);
					 le.setContorl_start(ctrlPoint[0]);
	                 le.setContorl_end(ctrlPoint[1]);
				NodeUtil.s_textMap.put(en.getSid(), en);
				NodeUtil.s_lineMap.put(en.getSid(), le);
				// The child's own children are laid out from the top of the child's band, before
				// the band height is added for the next sibling.
				int rect_startH=oldHeight + brother_height;
				int rect_startH_R=oldHeight + brother_height_R;
				if (d.equals(Direction.LEFT))
					itratorNode(en, rect_startH, d, isContrl);
				else//右侧
					itratorNode(en, rect_startH_R, d, isContrl);
				
				if (d.equals(Direction.LEFT)) 
				{
					brother_height += en.getNeedHeight();
				} else {
					brother_height_R += en.getNeedHeight();
				}
				// Bands of the root's direct children. Each y edge is stored as y*(scale-2), so at
				// scale 1 a band from 120 to 166 is stored as -120 and -166.
				if(baseRoot.getSid().equals(NodeUtil.root.getSid()))//根节点
				{
				if (d.equals(Direction.LEFT))
					NodeUtil.s_rect.put(en.getSid(),
							new Rect(0, (int)(rect_startH-rect_startH*(3-scale)), baseRoot.getCenter_x(),(int)(oldHeight + brother_height-(oldHeight + brother_height)*(3-scale))));
				else
					NodeUtil.s_rect.put(en.getSid(),
							new Rect(baseRoot.getCenter_x(), (int)(rect_startH_R-rect_startH_R*(3-scale)), baseRoot.getCenter_x()
									+ baseRoot.getNeedWidth(),(int)(oldHeight + brother_height_R-(oldHeight + brother_height_R)*(3-scale))));	
				}
			}
		}
	}
	
	/**
	 * 计算所有父亲节点的占行高度（最底层开始计算）
	 * 
	 * @param en
	 *            父节点
	 */
	public void mathChildNeedSpace(DataEntity en) 
	{
		// Post-order: children are sized first, then the parent. Height is the larger of the
		// summed child heights and the own row height plus 28: children of 64 and 46 under a
		// one-row node at font 18 give 110. Width is the own text plus 110, the button and the
		// widest child.
		List<String> son=NodeUtil.s_node_national.get(en.getSid());
		if(son!=null&&son.size()>0)
		{
			int childHeight=0;
			int childWidth=0;
			int sonsize=son.size();
			for(int i=0;i<sonsize;i++)
			{
				DataEntity cur=NodeUtil.s_textMap.get(son.get(i));
				mathChildNeedSpace( cur);
				childHeight+=cur.getNeedHeight();
				if(childWidth<=cur.getNeedWidth())
					childWidth=cur.getNeedWidth();//所有子树中最宽的那个
			}
			if(childHeight>=en.getRow()*new_fontSize+10+18)
			en.setNeedHeight(childHeight);//取孩子节点总高度与自身高度中较大者
			else				     
			en.setNeedHeight(en.getRow()*new_fontSize+10+18);	
			en.setNeedWidth(en.getRowCharSize()*new_fontSize+10+100+offsetW+childWidth);//节点整个框的宽度
		}
		else{//无子节点
			// A leaf with 2 rows and 6 characters per row at font 18 gets a height of 64 and a
			// width of 218.
			en.setNeedHeight(en.getRow()*new_fontSize+18+10);//节点整个框的高度
			en.setNeedWidth(en.getRowCharSize()*new_fontSize+10+100);//节点整个框的宽度
		}
		NodeUtil.s_textMap.put(en.getSid(), en);
	}

	@SuppressWarnings("resource")
	private void loadDataById() throws SAXException, IOException, ParserConfigurationException, JSONException, AppException, XmlPullParserException, IllegalAccessException, InstantiationException, TokenFailureException
	{
		// The remote path fetches a document whose "json" entry, when it ends in "json", names a
		// second file under AppCache.DOMAIN.getOther(). An empty second download throws
		// AppException; any other value of the entry loads nothing.
		if(re.getResourceUrl()!=null&&!"".equals(re.getResourceUrl()))
		{
			String xml=null;
			try {
				// A failed download is only printed, and the null text is still handed to the
				// parser below.
				xml=HttpService.instance().loadNetWorkData(re.getResourceUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Hashtable<String, String> ht=XMLParser.newInstance().parserXML2Map(xml, "json",new String[]{"json"});
			if(ht.get("json")!=null&&ht.get("json").endsWith("json"))
			{
				String json="";
				try {
					json=HttpService.instance().loadNetWorkData(AppCache.DOMAIN.getOther()+ht.get("json"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(json!=null&&!"".equals(json))
					JasonParserToNode.newInstance().parserXML2Obj(json, re);
				else
					throw new AppException("无法获取数据，请学习其他课件");
			}
		}
		else {
			// The local path reads a file path ending in ".json", or an asset ending in ".xml";
			// any other ending loads nothing.
			if(re.getLocalResourceUrl()!=null)
				XMLFILENAME=re.getLocalResourceUrl();
			if(XMLFILENAME.endsWith(".json"))
			{
				// From here on re is this new entity, which the parser receives and the later
				// history request reads.
				re=new ResourceEntity();
				InputStream is=new FileInputStream(XMLFILENAME);//这种方式不能读取asset中的文件，要使用getAssets()方法
				int count=0;  
			    // Takes the byte count from available(), then reads until that many bytes have
			    // arrived.
			    if (count == 0) { 
			      count = is.available(); 
			    } 
	
			    byte[] bytes = new byte[count];  
			    int readCount = 0;  //已经成功读取的字节数
			    while (readCount < count) { 
			     readCount += is.read(bytes, readCount, count-readCount); 
			    } 
			    StringBuffer sb=new StringBuffer();
				// Decodes with the platform default charset and only the bytes counted as read.
				sb.append(new String(bytes,0,readCount));
				JasonParserToNode.newInstance().parserXML2Obj(sb.toString(), re);
			}
			else if(XMLFILENAME.endsWith(".xml"))
			{
				// Assets must be opened through the AssetManager; FileInputStream cannot reach
				// them.
				JasonParserToNode.newInstance().parse(this.getResources().getAssets().open(XMLFILENAME));
			}
		}
	}
	/**
	 * Builds a fixed JSON text: one map whose root node holds three child nodes, each with a
	 * caption, font, offset, fold flag and branch colour.
	 */
	private String initJson()
	{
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
	
		  json.append( "]");
		  json.append("}}");
		  json.append("}]");
		return json.toString();
	}
	private TextView text_exit;
	private TextView text_title;
	/**
	 * Message 2 shows its payload through this method.
	 */
	public void showText(String text)
	{
		UIUtils.showMsg(this, text);
	}
	/**
	 * Empties the shared tree state and reports completion only when a courseware id is set.
	 * submitReaded queues a new message 0, so the removal that follows is what ends the periodic
	 * report.
	 */
	private void close() {
		clear();
		if(re!=null&&re.getCoursewareId()!=null&&!"".equals(re.getCoursewareId()))	
			submitReaded();
		removeMessages(0);
	}
	/**
	 * Reports 100 percent under position "cur_PelteRia" and then re-arms message 0 for 120000 ms
	 * later. Removing first keeps at most one report pending.
	 */
	private void submitReaded() {
		submitRecod( re.getCoursewareId(), "cur_PelteRia", "100");
		removeMessages(0);
		sendEmptyMessageDelayed(0, 120000);
	}
	/**
	 * Sends the report on its own thread with the user token appended to the configured URL.
	 * Failures are printed and not retried.
	 */
	public void submitRecod(final String id,final String position,
			final String percent) {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("id", id);
				para.put("postion", position);
				para.put("percent", percent);
				String submitRecodUrl = UIUtils.getUrl(EPelteRiaActivity.this, R.string.submitRecod);
				submitRecodUrl+="&token="+UserCache.userEntity.getToken();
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
	 * Asks the server for the history id of this resource on a background thread.
	 */
	public void loadIdOfPlayHistory(final String cid,final String source,final String position) 
	{
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("subId", cid);
				para.put("source", source);
				para.put("postion", position);
				String loadIdOfPlayHistoryUrl = UIUtils.getUrl(
						EPelteRiaActivity.this,
						R.string.loadIdOfPlayHistory);
				loadIdOfPlayHistoryUrl+="&token="+UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl,
						para);

				ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
				try {
					HttpService.instance().loadNetWorkData(parameters,
							resourcesChildType, null);
					// The id returned by the history lookup becomes the courseware id.
					re.setCoursewareId(resourcesChildType.id);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParseException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
				// Message 0 then starts the periodic read report.
				sendEmptyMessage(0);
			}
		}).start();

	}
	/**
	 * The NodeUtil collections are static and shared by every instance, so this reset also drops
	 * anything another screen left there. The root becomes a new empty entity, which
	 * initNodeAndLine treats as missing data when its id stays empty.
	 */
	private void clear()
	{
		NodeUtil.s_node_national.clear();
		NodeUtil.s_textMap.clear();
		NodeUtil.s_lineMap.clear();
		NodeUtil.s_node_national_left.clear();
		NodeUtil.s_node_national_right.clear();
		NodeUtil.s_node_center.clear();
		NodeUtil.s_node_left.clear();
		NodeUtil.s_node_right.clear();
		NodeUtil.s_rect.clear();
		NodeUtil.root = new DataEntity();
		NodeUtil.widthL=0;
		NodeUtil.widthR=0;
		NodeUtil.heightL=0;
		NodeUtil.heightR=0;
		if(mainLayout!=null)
			mainLayout.removeAllViews();
		showView.clear();
		showDataArea=null;
		showNodeId.clear();
		// The bitmaps are recycled but the fields keep their references.
		if (openImage!=null) 
			  openImage.recycle();
		if (closeImage!=null) 
			  closeImage.recycle();
	}
	/**
	 * close() also sends a final completion report when a courseware id is set.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		removeMessages(0);
		close();
	}
	@Override 
	public void onResume() {
		super.onResume();
	}
	/**
	 * Messages other than those listed are ignored.
	 */
	public void handleMessage(HandlerBaseActivity activity, Message msg) {
		switch (msg.what) {
		
		case 0:
			submitReaded();
			return ;
		case 1:
			// Puts the root centre in the middle of the screen: root (1000,900) on a 720x1280
			// screen scrolls to (640,260).
			mainLayout.scrollTo(NodeUtil.root.center_x-screenWidth/2,NodeUtil.root.center_y-screenHeight/2);
			closeWaitDialog();
			return;
		case 2:
			showText(msg.obj+"");
			return;
		// Closes the dialog and clears the state without finishing; landscape is requested again
		// only when it was already requested.
		case 3:
			closeWaitDialog();
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			close();
			return;
		case 500:
			close();
			finish();
			return;
		}
	}
	/**
	 * Supplies ZenvaDorEPelteRiaService as the UI service for HandlerBaseActivity.
	 */
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorEPelteRiaService();
	}
	/**
	 * No message service is provided; this returns null.
	 */
	@Override
	public MessageService getMessageService() {
		return null;
	}
}
