/*
 * Converts spans to and from a byte stream of records. Each record holds the type id, start and
 * end as ints, followed by the codec's payload. Codecs are registered under both their id and
 * their span class, one for each direction. Each serializer owns one writer and one reader, and
 * both are reused across calls.
 */
package com.elnovex.widget.inkBrowser.codec.span;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SpanSerializer {
    public SpanSerializer(){
        registerDefaults();
    }
    
    private void registerDefaults(){
        register(new ForegroundColorSpanCodec());
    }
    
    /**
     * The writer collects records in one growing buffer until toBytes hands them over.
     */
    public class SpanWriter{
        
        private ByteArrayOutputStream bytes = new ByteArrayOutputStream(100); 
        private DataOutputStream output = new DataOutputStream(bytes);
        
        public SpanWriter(){
            
        }
        
        public void reset(){
            bytes.reset(); 
        }
        
        /**
         * Example: a ForegroundColorSpan over 2..6 writes 10, 2 and 6, then its colour, 16 bytes
         * in all. A class with no codec throws a RuntimeException before anything is written.
         */
        public void write(Object ob, int start, int end){
            SpanCodec codec = findCodecFor(ob);
            if(codec == null){
                throw new RuntimeException("unsupport save span class :" + ob.getClass().getName());
            }
            
            try{
                output.writeInt(codec.getTypeId());
                output.writeInt(start);
                output.writeInt(end);
                codec.writeObject(ob, output);
            }catch (IOException e) {
                throw new RuntimeException("add span error");
            }
        }
        
        /**
         * The buffer is emptied after copying, so the next batch starts fresh.
         */
        public byte[] toBytes(){
            byte[] ret =  bytes.toByteArray();
            bytes.reset();
            return ret;
        }
        
    }
    
    /**
     * setData has to be called before hasNext or readNext. After each readNext, getStart, getEnd
     * and getValue describe the record just read.
     */
    public class SpanReader{
        private DataInputStream input;
        private ByteArrayInputStream buffer;
        private int start;
        private int end;
        private Object value;
        
        public void reset(){
            start = 0;
            end = -1;
            value = null;
            input = null;
        }
        
        public void setData(byte[] data){
            reset();
            buffer = new ByteArrayInputStream(data); 
            input = new DataInputStream(buffer);
        }
        
        
        public boolean hasNext(){
           return buffer.available() > 0;
        }
        
        /**
         * An unknown type id throws. An IOException, such as from a truncated record, returns
         * null, and start and end may then already hold the fields of that partial record.
         */
        public Object readNext(){
            try {
                int name = input.readInt();
                SpanCodec codec = findCodecById(name);
                if(codec == null){
                    throw new RuntimeException("unsupport span name = " + name);
                }
                start = input.readInt();
                end = input.readInt();
                value = codec.readObject(input);
            } catch (IOException e) {  
                value = null; 
            } 
            return value;
        }
        
        public  Object getValue(){
            return value;
        }
        public int getStart(){ return start;}
        public int getEnd() { return end;}
    }
    
    private Hashtable<Integer,SpanCodec> codecsById = new Hashtable<Integer,SpanCodec>();
    private Hashtable<Class,SpanCodec> codecsByClass= new Hashtable<Class,SpanCodec>();
    
    private SpanReader reader = new SpanReader();
    
    private SpanWriter writer = new SpanWriter();
    
    public SpanWriter getWriter(){
        return writer;
    }
    
    public SpanReader getReader(){
        return reader;
    }
    
    
    public boolean supports(Object ob){
        return findCodecFor(ob) != null;
    }
    
    
    private void register(SpanCodec codec){
        codecsById.put(codec.getTypeId(), codec);
        codecsByClass.put(codec.getSpanClass(), codec);
    }
    
    SpanCodec findCodecById(int spanName){
        return codecsById.get(spanName);
    }
    
    /**
     * Lookup uses the exact runtime class, so a subclass of a registered span class finds no
     * codec.
     */
    SpanCodec findCodecFor(Object ob){
        return codecsByClass.get(ob.getClass());
    }

}
