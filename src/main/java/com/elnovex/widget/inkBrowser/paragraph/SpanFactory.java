/*
 * Defines styled Android text spans that can be rebuilt from an integer type id plus an array of
 * strings, and the factory that rebuilds them. Each concrete class comes in a pair, one
 * implementing BranchNode with a 1xx id and one implementing LeafNode with the matching 2xx id,
 * and both share an abstract base that holds the value, paints it and serializes it. getSpanType()
 * and getSpanData() together describe a span, and createSpan turns that pair back into a new
 * instance, so copy() on every class is a round trip through createSpan. isSameSpan compares the
 * type id first, then the stored value of a node of the same type. Several bases override the
 * framework's paint hooks so that bold, italic, underline and typeface are applied or removed per
 * flag.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.elnovex.util.TypefaceUtil;
import com.elnovex.widget.inkBrowser.paragraph.Node2.BranchNode;
import com.elnovex.widget.inkBrowser.paragraph.Node2.LeafNode;

import java.io.File;
import java.io.FileNotFoundException;

public class SpanFactory {
    
    /**
     * MAIN and SET ids for one attribute share their last two digits, for example 105 and 205 for
     * foreground colour. getSpanType() returns these ids, and createSpan switches on them, so each
     * must stay unique.
     */
    public static final int TYPE_TYPEFACE_MAIN  = 101;
    public static final int TYPE_STYLE_MAIN     = 102;
    public static final int TYPE_ABSOLUTE_SIZE_MAIN = 104;
    public static final int TYPE_FOREGROUND_MAIN= 105;
    public static final int TYPE_BACKGROUND_MAIN= 106;
    public static final int TYPE_ALIGNMENT_MAIN = 107;
    public static final int TYPE_INDENT_MAIN    = 108;
    public static final int TYPE_IMAGE_MAIN     = 109;
    public static final int TYPE_BOLD_MAIN      = 111;
    public static final int TYPE_ITALIC_MAIN    = 112;
    public static final int TYPE_UNDERLINE_MAIN = 113;
    
    
    public static final int TYPE_TYPEFACE_SET   = 201;
    public static final int TYPE_STYLE_SET      = 202;
    public static final int TYPE_ABSOLUTE_SIZE_SET = 204;
    public static final int TYPE_FOREGROUND_SET = 205;
    public static final int TYPE_BACKGROUND_SET = 206;
    public static final int TYPE_ALIGNMENT_SET  = 207;
    public static final int TYPE_INDENT_SET     = 208;
    public static final int TYPE_IMAGE_SET      = 209;
    /**
     * Only the SET id exists for the colour holder: there is no 110 MAIN id, and
     * ColorHolderSpanSet is its only class.
     */
    public static final int TYPE_COLOR_HOLDER_SET = 210;
    public static final int TYPE_BOLD_SET       = 211;
    public static final int TYPE_ITALIC_SET     = 212;
    public static final int TYPE_UNDERLINE_SET  = 213;

    /**
     * Used only for the log line written when createSpan meets an unknown id.
     */
    private static final String TAG = "SpanCollection";
    /**
     * 创建指定类型的span
     * @param spanTypeId  span的类型
     * @param spanData 包含span的一些属性的String类型数据
     * @return Node2
     */
    public static Node2 createSpan(int spanTypeId, String[] spanData){
        // Builds a node from its type id and the strings produced by that type's getSpanData().
        // Returns null when spanData is null, the id is unknown, or parsing fails (for example a
        // non-numeric string or too few elements), because every exception is caught below.
        Node2 node2 = null;
        // A null array skips the switch entirely, so node2 stays null and null is returned without
        // logging.
        if(spanData != null)
            try {
                switch (spanTypeId) {
                        
                    // Unlike the other cases this one assigns and breaks rather than returning, so
                    // its result leaves through the final return of node2.
                    case TYPE_COLOR_HOLDER_SET: {
                        node2 = new ColorHolderSpanSet(Integer.valueOf(spanData[0]));
                        break;
                    }
                    
                    // Boolean.valueOf never throws: "true" in any letter case gives true, and any
                    // other string, including null, gives false. So a malformed boolean quietly
                    // becomes false instead of making the method return null.
                    case TYPE_BOLD_MAIN: {
                        return new BoldSpanMain(Boolean.valueOf(spanData[0]));
                    }
                        
                    case TYPE_ITALIC_MAIN: {
                        return new ItalicSpanMain(Boolean.valueOf(spanData[0]));
                    }
                    
                    case TYPE_UNDERLINE_MAIN: {
                        return new UnderlineSpanMain(Boolean.valueOf(spanData[0]));
                    }   
                    
                    case TYPE_TYPEFACE_SET: {
                        return new TypefaceSpanSet(spanData[0]);    
                    }
                    
                    case TYPE_STYLE_SET: {
                        // Integer.valueOf accepts a leading minus sign, which the colour cases
                        // need, since an opaque colour such as 0xFFFF0000 is serialized as
                        // "-65536".
                        return new StyleSpanSet(Integer.valueOf(spanData[0]));  
                    }
                    
                    case TYPE_ABSOLUTE_SIZE_SET: {
                        return new AbsoluteSizeSpanSet(Integer.valueOf(spanData[0]));
                    }
                    
                    case TYPE_FOREGROUND_SET: {
                        return new ForegroundColorSpanSet(Integer.valueOf(spanData[0]));    
                        
                    }
                    
                    case TYPE_BACKGROUND_SET: {

                        return new BackgroundColorSpanSet(Integer.valueOf(spanData[0]));    
                        
                    }
                    
                    case TYPE_ALIGNMENT_SET: {
                        
                        return new AlignmentSpanSet(Integer.valueOf(spanData[0]));  
                        
                    }
                    
                    case TYPE_INDENT_SET: {
                        
                        return new IndentSpanSet(Integer.valueOf(spanData[0])); 
                        
                    }
                    
                    // An empty array builds an image span with no picture name and the 40 by 40
                    // default size. getSpanData() on image spans always gives three elements, so
                    // the empty case only comes from data not produced by this class.
                    case TYPE_IMAGE_SET: {
                        
                        if(spanData.length == 0){
                            return new ImageSpanSet();
                        }
                        // An array of one or two elements throws ArrayIndexOutOfBoundsException
                        // here, which is caught below, so the method returns null.
                        return new ImageSpanSet(spanData[0],
                                Integer.valueOf(spanData[1]), Integer.valueOf(spanData[2]));
                        
                    }
                    
                    case TYPE_TYPEFACE_MAIN: {
                        return new TypefaceSpanMain(spanData[0]);   
                    }
                    
                    case TYPE_STYLE_MAIN: {
                        return new StyleSpanMain(Integer.valueOf(spanData[0])); 
                    }
                    
                    case TYPE_ABSOLUTE_SIZE_MAIN: {
                        return new AbsoluteSizeSpanMain(Integer.valueOf(spanData[0]));
                    }
                    
                    case TYPE_FOREGROUND_MAIN: {
                        return new ForegroundColorSpanMain(Integer.valueOf(spanData[0]));   
                    }
                    
                    case TYPE_BACKGROUND_MAIN: {
                        return new BackgroundColorSpanMain(Integer.valueOf(spanData[0]));   
                    }
                    
                    case TYPE_ALIGNMENT_MAIN: {
                        
                        return new AlignmentSpanMain(Integer.valueOf(spanData[0])); 
                        
                    }
                    
                    case TYPE_INDENT_MAIN: {
                        
                        return new IndentSpanMain(Integer.valueOf(spanData[0])); 
                        
                    }
                    
                    case TYPE_IMAGE_MAIN: {
                        
                        if(spanData.length == 0){
                            return new ImageSpanMain();
                        }
                        return new ImageSpanMain(spanData[0],
                                Integer.valueOf(spanData[1]), Integer.valueOf(spanData[2]));
                        
                    }
                    
                    case TYPE_BOLD_SET: {
                        return new BoldSpanSet(Boolean.valueOf(spanData[0]));
                    }
                        
                    case TYPE_ITALIC_SET: {
                        return new ItalicSpanSet(Boolean.valueOf(spanData[0]));
                    }
                    
                    case TYPE_UNDERLINE_SET: {
                        return new UnderlineSpanSet(Boolean.valueOf(spanData[0]));
                    }
                    
                    // Ids not listed, such as 103 or 110, land here and the method returns null.
                    default:{
                        Log.e(TAG, "[createSpan] spanTypeId:"+spanTypeId+"  can not be created!");
                    }
                    
                }
            } catch (Exception e) {
                // Swallowing the exception means a caller cannot tell a parse failure from an
                // unknown id; both yield null.
                e.printStackTrace();
            }
        return node2;
    }
    
    /**
     * Makes a copy by round-tripping the node through its own id and getSpanData(). If recreation
     * yields null, the original instance is returned, so callers may get back the same object
     * instead of a copy.
     */
    static Node2 copySpan(Node2 node){
        // The node must be non-null. getSpanData() is called before createSpan runs, so a span
        // whose data does not parse makes the fallback below return the original.
        Node2 new_node = createSpan(node.getSpanType(), node.getSpanData());
        return new_node != null ? new_node : node;
    }
    
    // Span
    
    public static class TypefaceSpanMain extends TypefaceSpanBase implements BranchNode{
        /**
         * Main and Set classes differ only in the id they report and the node interface they
         * implement; all data handling lives in TypefaceSpanBase.
         */
        public TypefaceSpanMain(String family) {
            super(family);
        }

        public int getSpanType() {
            return TYPE_TYPEFACE_MAIN;
        }

        /**
         * Every copy() in this file returns a copy made by copySpan.
         */
        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    /**
     * Serialized as the single family string, which createSpan passes back unchanged with no
     * parsing, so this pair cannot fail to rebuild unless the array is empty.
     */
    public static class TypefaceSpanSet extends TypefaceSpanBase implements LeafNode{
        public TypefaceSpanSet(String family) {
            super(family);
        }

        public int getSpanType() {
            return TYPE_TYPEFACE_SET;
        }

        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    /**
     * Serialized as the style bit field in decimal, for example "5" for bold plus underline.
     */
    @Deprecated
    public static class StyleSpanMain extends StyleSpanBase implements BranchNode{

        public StyleSpanMain(int style) {
            super(style);
        }

        public int getSpanType() {
            return TYPE_STYLE_MAIN;
        }

        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    @Deprecated
    public static class StyleSpanSet extends StyleSpanBase implements LeafNode{

        public StyleSpanSet(int style) {
            super(style);
        }

        public int getSpanType() {
            return TYPE_STYLE_SET;
        }
        
        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    /**
     * Serialized as the pixel size in decimal, for example "18".
     */
    public static class AbsoluteSizeSpanMain extends AbsoluteSizeSpanBase implements BranchNode{

        public AbsoluteSizeSpanMain(int size) {
            super(size);
        }

        public int getSpanType() {
            return TYPE_ABSOLUTE_SIZE_MAIN;
        }

        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    public static class AbsoluteSizeSpanSet extends AbsoluteSizeSpanBase implements LeafNode{

        public AbsoluteSizeSpanSet(int size) {
            super(size);
        }

        /**
         * Only delegates; the value read here is the one given to the constructor.
         */
        @Override
        public int getSize() {
            return super.getSize();
        }

        public int getSpanType() {
            return TYPE_ABSOLUTE_SIZE_SET;
        }
        
        public Node2 copy() {
            return copySpan(this);
        }
        
    }

    /**
     * Serialized as the signed decimal ARGB int, which Integer.valueOf restores exactly.
     */
    public static class ForegroundColorSpanMain extends ForegroundColorSpanBase implements BranchNode{
        
        public ForegroundColorSpanMain(int color) {
            super(color);
        }

        public int getSpanType() {
            return TYPE_FOREGROUND_MAIN;
        }

        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    /**
     * Rebuilt through the TYPE_FOREGROUND_SET case, which parses the same signed decimal colour.
     */
    public static class ForegroundColorSpanSet extends ForegroundColorSpanBase implements LeafNode{
        
        public ForegroundColorSpanSet(int color) {
            super(color);
        }

        public int getSpanType() {
            return TYPE_FOREGROUND_SET;
        }

        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    /**
     * Serialized like the foreground colour: one signed decimal ARGB int.
     */
    public static class BackgroundColorSpanMain extends BackgroundColorSpanBase implements BranchNode{
        
        public BackgroundColorSpanMain(int color) {
            super(color);
        }

        public int getSpanType() {
            return TYPE_BACKGROUND_MAIN;
        }

        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    /**
     * Rebuilt through the TYPE_BACKGROUND_SET case from the one colour string.
     */
    public static class BackgroundColorSpanSet extends BackgroundColorSpanBase implements LeafNode{
        
        public BackgroundColorSpanSet(int color) {
            super(color);
        }

        public int getSpanType() {
            return TYPE_BACKGROUND_SET;
        }

        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    /**
     * The constructor takes an index 0, 1 or 2, not a Layout.Alignment; AlignmentSpanBase converts
     * it.
     */
    public static class AlignmentSpanMain extends AlignmentSpanBase implements BranchNode{
        public AlignmentSpanMain(int index){
            super(index);
        }
        public int getSpanType() {
            return TYPE_ALIGNMENT_MAIN;
        }
        public Node2 copy() {
            return copySpan(this);
        }
    }
    
    /**
     * Rebuilt from the index string that getSpanData() writes, so an out-of-range index comes back
     * as 0.
     */
    public static class AlignmentSpanSet extends AlignmentSpanBase implements LeafNode{
        public AlignmentSpanSet(int index){
            super(index);
        }
        public int getSpanType() {
            return TYPE_ALIGNMENT_SET;
        }
        public Node2 copy() {
            return copySpan(this);
        }
    }

    /**
     * The int becomes the first-line leading margin; later lines get 0.
     */
    public static class IndentSpanMain extends IndentSpanBase implements BranchNode{
        public IndentSpanMain(int indentDp){
            super(indentDp);
        }
        public int getSpanType() {
            return TYPE_INDENT_MAIN;
        }
        public Node2 copy() {
            return copySpan(this);
        }
    }
    
    /**
     * A copy is built through the one-argument constructor, so it starts enabled whatever the
     * enabled state of the source.
     */
    public static class IndentSpanSet extends IndentSpanBase implements LeafNode{
        public IndentSpanSet(int indentDp){
            super(indentDp);
        }
        public int getSpanType() {
            return TYPE_INDENT_SET;
        }
        public Node2 copy() {
            return copySpan(this);
        }
    }
    
    /**
     * Data is three strings: picture name, width and height.
     */
    @SuppressWarnings("unused")
    public static class ImageSpanMain extends ImageSpanBase implements BranchNode{
        public ImageSpanMain(){
            super();
        }
        public ImageSpanMain(String picName, int w, int h){
            super(picName, w, h);
        }
        
        @Override
        public int getSpanType() {
            return TYPE_IMAGE_MAIN;
        }
        @Override
        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    /**
     * A copy keeps name, width and height, but not the Editable stored by setEditable, since that
     * is not part of getSpanData().
     */
    @SuppressWarnings("unused")
    public static class ImageSpanSet extends ImageSpanBase implements LeafNode{
        public ImageSpanSet(){
            super();
        }
        public ImageSpanSet(String picName, int w, int h){
            super(picName, w, h);
        }
        
        @Override
        public int getSpanType() {
            return TYPE_IMAGE_SET;
        }
        @Override
        public Node2 copy() {
            return copySpan(this);
        }
    }
    
    /**
     * Serialized as "true" or "false", matching the Boolean.valueOf parse in createSpan.
     */
    public static class BoldSpanMain extends BoldSpanBase implements BranchNode{

        public BoldSpanMain(boolean isBold) {
            super(isBold);
        }

        @Override
        public int getSpanType() {
            return TYPE_BOLD_MAIN;
        }

        @Override
        public Node2 copy() {
            return copySpan(this);
        }
    }

    /**
     * Rebuilt through the TYPE_BOLD_SET case from the same boolean string.
     */
    public static class BoldSpanSet extends BoldSpanBase implements LeafNode{

        public BoldSpanSet(boolean isBold) {
            super(isBold);
        }
        
        @Override
        public int getSpanType() {
            return TYPE_BOLD_SET;
        }

        @Override
        public Node2 copy() {
            return copySpan(this);
        }
    }

    
    /**
     * Serialized as "true" or "false"; any other string rebuilds as false.
     */
    public static class ItalicSpanMain extends ItalicSpanBase implements BranchNode{

        public ItalicSpanMain(boolean isItalic) {
            super(isItalic);
        }

        @Override
        public int getSpanType() {
            return TYPE_ITALIC_MAIN;
        }

        @Override
        public Node2 copy() {
            return copySpan(this);
        }

    }
    
    /**
     * Rebuilt through the TYPE_ITALIC_SET case from the same boolean string.
     */
    public static class ItalicSpanSet extends ItalicSpanBase implements LeafNode{

        public ItalicSpanSet(boolean isItalic) {
            super(isItalic);
        }

        @Override
        public int getSpanType() {
            return TYPE_ITALIC_SET;
        }

        @Override
        public Node2 copy() {
            return copySpan(this);
        }

    }
    
    /**
     * Serialized as "true" or "false"; a false value makes the painted text explicitly not
     * underlined.
     */
    public static class UnderlineSpanMain extends UnderlineSpanBase implements BranchNode{

        public UnderlineSpanMain(boolean isUnderline) {
            super(isUnderline);
        }

        @Override
        public int getSpanType() {
            return TYPE_UNDERLINE_MAIN;
        }

        @Override
        public Node2 copy() {
            return copySpan(this);
        }

    }
    
    /**
     * Rebuilt through the TYPE_UNDERLINE_SET case from the same boolean string.
     */
    public static class UnderlineSpanSet extends UnderlineSpanBase implements LeafNode{

        public UnderlineSpanSet(boolean isUnderline) {
            super(isUnderline);
        }

        @Override
        public int getSpanType() {
            return TYPE_UNDERLINE_SET;
        }

        @Override
        public Node2 copy() {
            return copySpan(this);
        }

    }
    
    /**
     * Holds a colour without extending any framework span, so on its own it changes nothing in how
     * text is painted.
     */
    public static class ColorHolderSpanSet extends ColorHolderBase implements LeafNode{

        public ColorHolderSpanSet(int color) {
            super(color);
        }

        /**
         * The only class that supplies getSpanData() itself, because ColorHolderBase does not
         * implement it.
         */
        public String[] getSpanData() {
            return new String[]{String.valueOf(getColor())};
        }

        /**
         * The id check runs first and && short-circuits, so the cast only happens for a node of
         * this same type. The other isSameSpan() methods rely on the same ordering.
         */
        public boolean isSameSpan(Node2 node) {
            return getSpanType()==
                node.getSpanType()&&
             ((ColorHolderSpanSet)node).getColor()==
                                    this.getColor();
        }

        public int getSpanType() {
            return TYPE_COLOR_HOLDER_SET;
        }

        public Node2 copy() {
            return copySpan(this);
        }
        
    }
    
    //No Instantiated
    private static abstract class ColorHolderBase implements Node2{

        /**
         * Set once in the constructor and never changed, so isSameSpan and getSpanData() always
         * see the constructed value.
         */
        private int color;
        
        public ColorHolderBase(int color) {
            this.color = color;
        }
        
        public int getColor(){
            return this.color;
        }
        
    }
    
    // Span Base
    
    public static abstract class AlignmentSpanBase extends AlignmentSpan.Standard implements Node2{
        /**
         * Converts the index before the superclass stores it, so only the Layout.Alignment is kept
         * and the index is recovered on demand.
         */
        public AlignmentSpanBase(int index){
            super(indexToAlignment(index));
        }
        
        
        /**
         * Gives the same value that getSpanData() writes, as an int.
         */
        public int getAlignmentIndex(){
            return alignmentToIndex(this.getAlignment());
        }

        public String[] getSpanData() {
            int align = alignmentToIndex(this.getAlignment());
            return new String[] { String.valueOf(align) };
        }

        /**
         * Compares the enum constants by identity, which is exact for Java enums.
         */
        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() && 
                    ((AlignmentSpanBase)node).getAlignment()
                                      == this.getAlignment();
        }
        
        /**
         * Any index other than 0, 1 or 2 falls back to ALIGN_NORMAL. An index of 7 therefore
         * round-trips through getSpanData() as "0", not "7".
         */
        private static Layout.Alignment indexToAlignment(int index){
            Layout.Alignment ali;
            switch(index){
                case 0 : ali = Layout.Alignment.ALIGN_NORMAL; break;
                case 1 : ali = Layout.Alignment.ALIGN_CENTER; break;
                case 2 : ali = Layout.Alignment.ALIGN_OPPOSITE; break;
                default : ali = Layout.Alignment.ALIGN_NORMAL; break;
            }
            return ali;
        }
        
        /**
         * Any value other than ALIGN_NORMAL, ALIGN_CENTER or ALIGN_OPPOSITE maps to 0.
         */
        private static int alignmentToIndex(Layout.Alignment alignment){
            int align;
            switch (alignment) {
            case ALIGN_NORMAL:      align = 0;  break;
            case ALIGN_CENTER:      align = 1;  break;
            case ALIGN_OPPOSITE:    align = 2;  break;
            default:                align = 0;  break;
            }
            return align;
        }
    }
    
    /**
     * A first-line indent built on the framework's two-value leading margin, with an extra flag
     * that can switch the first-line margin off without changing the stored amount.
     */
    public static abstract class IndentSpanBase extends LeadingMarginSpan.Standard implements Node2{
        /**
         * The value is passed straight through as the margin for the first line, and 0 is used for
         * the rest; no unit conversion happens.
         */
        public IndentSpanBase(int indentDp){
            super(indentDp, 0);
        }
        
        /**
         * The initializer runs before the body of either constructor, so the two-argument
         * constructor's assignment wins.
         */
        private boolean enabled = true;
        
        public IndentSpanBase(int indentDp, boolean enabled){
            this(indentDp);
            this.enabled = enabled;
        }
        
        /**
         * Reads the superclass value directly, so it reports the stored indent even while the span
         * is disabled.
         */
        public boolean isIndented(){
            return super.getLeadingMargin(true) != 0;
        }
        
        public void setEnabled(boolean enabled){
            this.enabled = enabled;
        }
        
        public boolean isEnabled(){
            return this.enabled;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // Only the first line is affected by the flag. With an indent of 32 and enabled false,
            // the first line gets 0 and other lines get the superclass value, 0.
            return first ? enabled ? super.getLeadingMargin(first) : 0 : super.getLeadingMargin(first);
        }

        /**
         * This calls the overridden getLeadingMargin, so a disabled span serializes as "0" and its
         * copy has an indent of 0.
         */
        public String[] getSpanData() {
            return new String[]{String.valueOf(this.getLeadingMargin(true))};
        }

        /**
         * Uses the same overridden call, so a disabled span and an enabled span with indent 0
         * compare as equal.
         */
        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() 
                && ((IndentSpanBase)node).getLeadingMargin(true) == this.getLeadingMargin(true); 
        }
        
    }
    
    @SuppressWarnings("unused")
    public static abstract class ImageSpanBase extends DynamicDrawableSpan implements Node2{
        /**
         * 40 is used only when the no-argument constructor runs; setSize or the three-argument
         * constructor replaces it.
         */
        private int width = 40;
        private int height = 40;
        private String picName;
        private Editable editable;
        
        /**
         * Leaves picName null and keeps the framework's default vertical alignment. getSpanData()
         * then returns a null first element.
         */
        public ImageSpanBase(){
            super();
        }
        
        public ImageSpanBase(String picName, int w, int h){
            // Baseline alignment sits the image's bottom on the text baseline.
            super(DynamicDrawableSpan.ALIGN_BASELINE);
            this.picName = picName;
            this.width = w;
            this.height = h;  
        }
        
        /**
         * Only stored here and handed back by getEditable; nothing in this class reads it.
         */
        public void setEditable(Editable e){
            this.editable = e;
        }
        
        public Editable getEditable(){
            return this.editable;
        }
        
        /**
         * Changes the values that getSpanData() writes, so later copies use the new size.
         */
        public void setSize(int w, int h){
            this.width = w;
            this.height = h;
        }
        
        public String getPicName(){
            return this.picName;
        }
        
        public int getWidth(){
            return this.width;
        }
        
        public int getHeight(){
            return this.height;
        }

        /**
         * The width and height are the stored fields, not measured from the drawable.
         */
        public String[] getSpanData() {
            return new String[]{this.picName, String.valueOf(width), String.valueOf(height)};
        }

        /**
         * Compares with the inherited equals, not by picture name or size, so two separate spans
         * for the same picture are not treated as the same.
         */
        public boolean isSameSpan(Node2 node) {
            return super.equals(node);
        }
        
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                    float x, int top, int y, int bottom, Paint paint) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
        
        @Override
        public Drawable getDrawable(){
            // The drawable comes from ImageProvider, which is passed this span; getDrawable is
            // called by the superclass whenever it needs the image.
            return ImageProvider.getInstance().loadImage(this);
        }

        /**
         * A fresh span of the same image, so text that holds it asks for its drawable again.
         */
        public Node2 createSpan() {
            return SpanFactory.createSpan(getSpanType(), getSpanData());
        }
    }
    
    /**
     * Applies or removes only the bold bit of the paint's current typeface, leaving any italic bit
     * from other spans in place.
     */
    public static abstract class BoldSpanBase extends MetricAffectingSpan implements Node2{
        private static int BOLD_FLAG = 1;
        
        private boolean bold;
        
        public BoldSpanBase(boolean isBold) {
            this.bold = isBold;
        }

        public boolean isBold(){
            return this.bold;
        }
        
        @Override
        public String[] getSpanData() {
            return new String[]{String.valueOf(this.isBold())};
        }

        @Override
        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() 
                    && ((BoldSpanBase)node).isBold() == this.isBold();
        }   

        @Override
        public void updateDrawState(TextPaint ds) {
            applyBold(ds, this.bold);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyBold(paint, this.bold);
        }

        /**
         * Used for both drawing and measuring, so line widths are computed with the same typeface
         * that is drawn.
         */
        private static void applyBold(Paint paint, boolean bold) {
            Typeface old = paint.getTypeface();
            int old_style = 0;
            if(old != null){
                old_style = old.getStyle();
            }
            
            // BOLD_FLAG has the same value as Typeface.BOLD, so these bit operations act on the
            // typeface style directly.
            if(bold){
                old_style = old_style|BOLD_FLAG;
            }else{
                old_style = old_style&(~BOLD_FLAG);
            }

            Typeface tf;
            // With no typeface on the paint, the start style is 0 and the default family is used
            // in the requested style.
            if (old == null) {
                tf = Typeface.defaultFromStyle(old_style);
            } else {
                tf = Typeface.create(old, old_style);
            }

            // fake holds the bits that were asked for but that the returned typeface lacks.
            // Example: an italic paint with bold true asks for 3; if the font's style is only 2,
            // fake is 1 and fake bold is switched on.
            int fake = old_style & ~tf.getStyle();

            // Bold is turned on when needed but never turned off here, so with bold false an
            // earlier setFakeBoldText(true) stays on the paint.
            if ((fake & BOLD_FLAG) != 0) {
                paint.setFakeBoldText(true);
            }

            paint.setTypeface(tf);
        }
    }
    
    /**
     * Applies or removes only the italic bit of the paint's typeface, keeping any bold bit in
     * place.
     */
    public static abstract class ItalicSpanBase extends MetricAffectingSpan implements Node2{
        private static int ITALIC_FLAG = 2;
        
        private boolean italic;
        
        public ItalicSpanBase(boolean isItalic) {
            this.italic = isItalic;
        }

        public boolean isItalic(){
            return this.italic;
        }
        
        @Override
        public String[] getSpanData() {
            return new String[]{String.valueOf(this.isItalic())};
        }

        @Override
        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() 
                    && ((ItalicSpanBase)node).isItalic() == this.isItalic();
        }   

        @Override
        public void updateDrawState(TextPaint ds) {
            applyItalic(ds, this.italic);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyItalic(paint, this.italic);
        }

        /**
         * ITALIC_FLAG has the same value as Typeface.ITALIC. The steps match applyBold, except a
         * missing italic is imitated by skewing the text.
         */
        private static void applyItalic(Paint paint, boolean italic) {
            Typeface old = paint.getTypeface();
            int old_style = 0;
            if(old != null){
                old_style = old.getStyle();
            }
            
            if(italic){
                old_style = old_style|ITALIC_FLAG;
            }else{
                old_style = old_style&(~ITALIC_FLAG);
            }

            Typeface tf;
            if (old == null) {
                tf = Typeface.defaultFromStyle(old_style);
            } else {
                tf = Typeface.create(old, old_style);
            }

            // Example: a plain paint with italic true asks for 2; if the family has no italic face
            // the returned style is 0, fake is 2, and the skew below is applied.
            int fake = old_style & ~tf.getStyle();

            if ((fake & ITALIC_FLAG) != 0) {
                // The negative skew leans glyph tops to the right. Like fake bold, the skew is set
                // but never reset here.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }

    // 已过时的样式
    @Deprecated 
    public static abstract class StyleSpanBase extends StyleSpan implements Node2{
        /**
         * The first two values are Typeface.BOLD and Typeface.ITALIC; 0x4 is an extra bit this
         * class uses for underline.
         */
        private static final int FLAG_BOLD = 0x1;
        private static final int FLAG_ITALIC = 0x2;
        private static final int FLAG_UNDERLINE = 0x4;
        
        public StyleSpanBase(int style) {
            super(style);
        }
        /**
         * Example: bold and underline gives 0x1 | 0x4 = 5, which is passed to StyleSpan as the
         * style.
         */
        public StyleSpanBase(boolean bold, boolean italic, boolean underline){
            this(buildStyleFlags( bold, italic, underline ));
        }

        @Override
        public int getStyle() {
            return super.getStyle();
        }

        @Override
        public String[] getSpanData() {
            return new String[]{String.valueOf(this.getStyle())};
        }

        @Override
        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() 
                    && ((StyleSpanBase)node).getStyle() == this.getStyle();
        }   

        @Override
        public void updateDrawState(TextPaint ds) {
            applyStyle(ds, this.getStyle());
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyStyle(paint, this.getStyle());
        }

        /**
         * Adds the requested bits to the paint's current style and never removes any, unlike the
         * bold and italic spans.
         */
        private static void applyStyle(Paint paint, int style) {
            Typeface tf  = null;
            Typeface old = paint.getTypeface();
            
            int old_style = (old == null) ? 0 : old.getStyle();
            int want = old_style | style;
			// The mask keeps only bold and italic before the value reaches Typeface, because the
			// underline bit 0x4 is not a typeface style. Example: style 5 on an italic paint gives
			// 7 and then 3, bold-italic.
			want = want&0x3;
            if (old == null) {
                tf = Typeface.defaultFromStyle(want);
            } else {
                tf = Typeface.create(old, want);
            }

            // As in applyBold, any requested style the font cannot supply is imitated with fake
            // bold or skew below.
            int fake = want & ~tf.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
            // Underline is set from this span's own bit alone, so a span without the bit turns off
            // underlining set earlier on the same paint.
            if((style & FLAG_UNDERLINE) != 0){
                paint.setUnderlineText(true);
            }else{
                paint.setUnderlineText(false);
            }
        }

        private static int buildStyleFlags(boolean bold, boolean italic,boolean underline){
            int style = 0;
            style |= bold ? FLAG_BOLD : 0;
            style |= italic ? FLAG_ITALIC : 0;
            style |= underline ? FLAG_UNDERLINE : 0;
            return style;
        }
    }
    
    /**
     * Treats the family string as a font file path or a TypefaceUtil cache key instead of a system
     * family name, because the paint hooks below replace those of TypefaceSpan.
     */
    public static abstract class TypefaceSpanBase extends TypefaceSpan implements Node2{

        public TypefaceSpanBase(String family) {
            super(family);
        }

        public String[] getSpanData() {
            return new String[]{ getFamily() };
        }

        /**
         * Overrides the framework handling so that the family goes through applyFamily.
         */
        public void updateDrawState(TextPaint ds) {
            applyFamily(ds, getFamily());
        }

        public void updateMeasureState(TextPaint paint) {
            applyFamily(paint, getFamily());
        }

        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() 
                && ((TypefaceSpanBase)node).getFamily().equals(getFamily()); 
        }
        
        /**
         * The new typeface replaces the old one, but the old style bits are kept by imitating them
         * on the paint.
         */
        private static void applyFamily(Paint paint, String family){
            Typeface old = paint.getTypeface();
            int old_style = (old == null) ? 0 : old.getStyle();
            
            // When the string is neither cached nor an existing file, the paint is left unchanged
            // and text keeps its current typeface.
            if(TypefaceUtil.isContainsInCache(family) || new File(family).exists()){
                Typeface tf = TypefaceUtil.CreateFromFile(family);
                // A failed load only prints a stack trace; the paint keeps its previous typeface.
                if (tf == null){
                	new FileNotFoundException(family).printStackTrace();
                }
                else{
                    //使用系统加粗和系统倾斜
                    int fake = old_style & ~tf.getStyle();
                    // Example: with a bold paint and a regular font file, old_style 1 and tf style
                    // 0 give fake 1, so fake bold is switched on.
                    if ((fake & Typeface.BOLD) != 0) {
                        paint.setFakeBoldText(true);
                    }

                    if ((fake & Typeface.ITALIC) != 0) {
                        paint.setTextSkewX(-0.25f);
                    }

                    paint.setTypeface(tf);
                }
            }
        }
       
    }
    
    /**
     * Stores a flag so that the span can both add and remove an underline, whereas the framework
     * UnderlineSpan can only add one.
     */
    public static abstract class UnderlineSpanBase extends UnderlineSpan implements Node2{
        private boolean underline;
        
        public UnderlineSpanBase(boolean isUnderline){
            this.underline = isUnderline;
        }
        
        public String[] getSpanData() {
            return new String[]{String.valueOf(this.underline)};
        }
        
        public boolean isUnderline(){
            return this.underline;
        }

        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() 
            && ((UnderlineSpanBase)node).isUnderline() == this.isUnderline();
        }
        
        /**
         * Sets the underline state either way, so a span holding false removes underlining applied
         * by earlier spans on the same text.
         */
        public void updateDrawState(TextPaint ds){
            ds.setUnderlineText(underline);
        }
    }
    
    /**
     * Painting is left to ForegroundColorSpan; this base only adds serialization and comparison.
     */
    public static abstract class ForegroundColorSpanBase extends ForegroundColorSpan implements Node2{

        public ForegroundColorSpanBase(int color) {
            super(color);
        }
        
        /**
         * A colour with the alpha bit set is negative as an int, so "-16777216" is written for
         * opaque black.
         */
        public String[] getSpanData() {
            return new String[]{String.valueOf(getForegroundColor())};
        }
        
        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() 
            && ((ForegroundColorSpanBase)node).getForegroundColor()
                == this.getForegroundColor();   
        }

    }

    /**
     * Painting is left to BackgroundColorSpan; this base only adds serialization and comparison.
     */
    public static abstract class BackgroundColorSpanBase extends BackgroundColorSpan implements Node2{
        
        public BackgroundColorSpanBase(int color) {
            super(color);
        }
    
        /**
         * Written as a signed decimal ARGB int, the same format the foreground base uses.
         */
        public String[] getSpanData() {
            return new String[]{String.valueOf(getBackgroundColor())};
        }
        
        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() 
            && ((BackgroundColorSpanBase)node).getBackgroundColor()
                == this.getBackgroundColor();
        }

    }
    
    /**
     * The one-argument superclass constructor means the size is in pixels, so only the number
     * needs to be stored.
     */
    public static abstract class AbsoluteSizeSpanBase extends AbsoluteSizeSpan implements Node2{

        public AbsoluteSizeSpanBase(int size) {
            super(size);
        }
        
        /**
         * The dip flag of AbsoluteSizeSpan is not written, because instances here are always built
         * in pixels.
         */
        public String[] getSpanData() {
            return new String[]{String.valueOf(getSize())};
        }
        
        /**
         * Sizes are compared as plain ints; both spans are in pixels, so equal numbers mean equal
         * text size.
         */
        public boolean isSameSpan(Node2 node) {
            return getSpanType() == node.getSpanType() 
            && ((AbsoluteSizeSpanBase)node).getSize()
                == this.getSize();
        }

    }

}
