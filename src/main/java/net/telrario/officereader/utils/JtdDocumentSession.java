package net.telrario.officereader.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.telrario.office.util.DocumentReadLimitException;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import unnamed.CompressedDocumentDecoder;
import unnamed.AppLogger;
import unnamed.ErrorReporter2;

/** A bounded, deeply validated Ichitaro JTD session backed by temporary files. */
public final class JtdDocumentSession implements AutoCloseable {
    public static final class LimitException extends IOException { public LimitException(DocumentReadLimitException.Kind kind, long a, long m) { super("Ichitaro safety limit exceeded", new DocumentReadLimitException(kind, a, m)); } }
    public static final byte[] OLE_MAGIC = {(byte)0xD0,(byte)0xCF,0x11,(byte)0xE0,(byte)0xA1,(byte)0xB1,0x1A,(byte)0xE1};
    public static final byte[] SSMG_HEADER = "SsmgV.01".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] JUST_COMPRESSED_MARKER = "&\u0000JustCompressedDocument".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] LH5_METHOD_ID = "-lh5-".getBytes(StandardCharsets.US_ASCII);
    private static final int MAX_STREAMS = 8192, MAX_DEPTH = 32, HEADER_BYTES = 512, MAX_DIFAT_HEADER_ENTRIES = 109;
    public static final long MAX_INPUT_BYTES = 32L * 1024 * 1024;
    public static final long MAX_EXPANDED_BYTES = 128L * 1024 * 1024;

    public final String token = UUID.randomUUID().toString();
    public final File directory, inputFile, decodedFile; public final long budget; public boolean closed;
    public JtdDocumentSession(File d,long b){directory=d;budget=b;inputFile=new File(d,"input.jtd");decodedFile=new File(d,"decoded.jtd");}
    /** Stops loading when the thread is interrupted or the supplier no longer allows continuing. */
    public static void checkCancelled(BooleanSupplier canContinue) { if (!Thread.currentThread().isInterrupted() && canContinue.getAsBoolean()) return; throw new java.util.concurrent.CancellationException("Ichitaro loading cancelled"); }
    public static IOException invalid(){return new IOException("Ichitaro input is unavailable or unsupported");}
    public static byte[] readHeaderBytes(DirectoryNode n, int length) throws IOException{
        org.apache.poi.poifs.filesystem.Entry entry=n.getEntry("DocumentText");
        if(!(entry instanceof DocumentEntry document) || document.getSize()<length) throw invalid();
        byte[] prefix=new byte[length];
        try(DocumentInputStream input=new DocumentInputStream(document)){input.readFully(prefix);}
        return prefix;
    }

    public static byte[] readDocumentTextBounded(DirectoryNode n,int maxBytes,BooleanSupplier canContinue) throws IOException{
        checkCancelled(canContinue);
        org.apache.poi.poifs.filesystem.Entry e=n.getEntry("DocumentText");
        if(!(e instanceof DocumentEntry doc)) throw invalid();
        int sz=doc.getSize(); if(sz>maxBytes) return null; if(sz<SSMG_HEADER.length) throw invalid();
        byte[] b=readStreamBounded(n,"DocumentText",maxBytes,canContinue);
        if(!startsWith(b,SSMG_HEADER)) throw invalid();
        checkCancelled(canContinue);
        return b;
    }
    public static byte[] readStreamBounded(DirectoryNode n,String name,long maxBytes,BooleanSupplier canContinue) throws IOException{
        org.apache.poi.poifs.filesystem.Entry e=n.getEntry(name);
        if(!(e instanceof DocumentEntry doc)) throw invalid();
        int sz=doc.getSize(); if(sz<0||sz>maxBytes) throw invalid();
        try(DocumentInputStream in=new DocumentInputStream(doc);ByteArrayOutputStream out=new ByteArrayOutputStream(Math.min(sz,8192))){
            byte[] b=new byte[8192]; int n2; while((n2=in.read(b))!=-1){checkCancelled(canContinue); if((long)out.size()+n2>maxBytes) throw invalid(); out.write(b,0,n2);} return out.toByteArray();}
    }
    public static boolean startsWith(byte[]b,byte[]p){if(b.length<p.length)return false; for(int i=0;i<p.length;i++)if(b[i]!=p[i])return false; return true;}
    public static long littleEndianInt(int offset,byte[] value){return (value[offset]&0xFFL)|((value[offset+1]&0xFFL)<<8)|((value[offset+2]&0xFFL)<<16)|((value[offset+3]&0xFFL)<<24);}
    /** Checks the OLE2 header and walks the DIFAT and FAT sector chains for out-of-range or repeated sectors. */
    public static void validateOleFile(File file,BooleanSupplier canContinue) throws IOException{
        checkCancelled(canContinue);
        try(RandomAccessFile f=new RandomAccessFile(file,"r")){
            if(f.length()>MAX_EXPANDED_BYTES) throw new LimitException(DocumentReadLimitException.Kind.JTD_DECODED_BYTES,f.length(),MAX_EXPANDED_BYTES);
            if(f.length()<HEADER_BYTES) throw invalid();
            byte[] h=new byte[HEADER_BYTES]; f.readFully(h);
            if(!startsWith(h,OLE_MAGIC)||(h[28]&0xFF)!=0xFE||(h[29]&0xFF)!=0xFF) throw invalid();
            int major=(h[26]&0xFF)|((h[27]&0xFF)<<8), shift=(h[30]&0xFF)|((h[31]&0xFF)<<8);
            if(!((major==3&&shift==9)||(major==4&&shift==12))) throw invalid();
            int sector=1<<shift; long max=f.length()/sector-1L;
            if(max<1||f.length()%sector!=0||max>Integer.MAX_VALUE) throw invalid();
            long fatCount=littleEndianInt(0x2C,h), miniStart=littleEndianInt(0x40,h), difatCount=littleEndianInt(0x48,h), dir=littleEndianInt(0x28,h);
            if(fatCount>max||miniStart>max||difatCount>max||dir>max) throw invalid();
            boolean[] fat=new boolean[(int)max], difat=new boolean[(int)max]; int[] seen=new int[(int)fatCount]; int count=0;
            for(int i=0;i<MAX_DIFAT_HEADER_ENTRIES&&count<seen.length;i++){long value=littleEndianInt(0x4C+(i<<2),h); if(value>=max||difat[(int)value]) throw invalid(); difat[(int)value]=true; seen[count++]=(int)value;}
            byte[] s=new byte[sector]; long next=littleEndianInt(0x44,h);
            for(long blocks=0; blocks<difatCount; blocks++){
                checkCancelled(canContinue); if(next>=max||fat[(int)next]||difat[(int)next]) throw invalid();
                fat[(int)next]=true; f.seek((next+1)*(long)sector); f.readFully(s);
                for(int i=0;i<sector/4-1&&count<seen.length;i++){long value=littleEndianInt(i<<2,s); if(value>=max||difat[(int)value]||fat[(int)value]) throw invalid(); difat[(int)value]=true; seen[count++]=(int)value;}
                next=littleEndianInt(sector-4,s);
            }
            if(difatCount>0&&next!=0xFFFFFFFEL) throw invalid(); if(count!=seen.length) throw invalid();
            for(int fatBlock:seen){
                checkCancelled(canContinue); if(fat[fatBlock]) throw invalid(); f.seek((fatBlock+1)*(long)sector); f.readFully(s);
                for(int i=0;i<sector;i+=4){long value=littleEndianInt(i,s); if(value>=max&&value<0xFFFFFFFCL) throw invalid();}
            }
        }
    }

    public static long inputBudget(long remainingDecodedBytes){ return Math.max(1L,Math.min(MAX_INPUT_BYTES,remainingDecodedBytes/12L)); }

    public static void checkEntryTree(DirectoryEntry directory,long maxInputBytes,long maxDecodedBytes,long[]counts,int depth,BooleanSupplier canContinue) throws IOException{
        if(depth>MAX_DEPTH) throw invalid();
        for(org.apache.poi.poifs.filesystem.Entry entry:directory){
            checkCancelled(canContinue); if(++counts[0]>MAX_STREAMS) throw new LimitException(DocumentReadLimitException.Kind.JTD_STREAM_COUNT,counts[0],MAX_STREAMS);
            if(entry.isDirectoryEntry()) checkEntryTree((DirectoryEntry)entry,maxInputBytes,maxDecodedBytes,counts,depth+1,canContinue);
            else if(entry instanceof DocumentEntry document){
                int length=document.getSize(); if(length<0) throw invalid();
                long longLength=length;
                if(longLength>maxInputBytes) throw new LimitException(DocumentReadLimitException.Kind.JTD_INPUT_BYTES,longLength,maxInputBytes);
                counts[1]+=longLength; if(counts[1]>maxDecodedBytes) throw new LimitException(DocumentReadLimitException.Kind.JTD_DECODED_BYTES,counts[1],maxDecodedBytes);
                try(DocumentInputStream input=new DocumentInputStream(document)){ byte[] buffer=new byte[8192]; long read=0; int n; while((n=input.read(buffer))!=-1){checkCancelled(canContinue); read+=n; if(read>longLength) throw invalid();} if(read!=longLength) throw invalid(); }
            } else throw invalid();
        }
    }

    public static JtdDocumentSession prepare(File sessionBase, File source, long maxInputBytes) throws IOException {return prepare(sessionBase,source,maxInputBytes,() -> true);}
    public static JtdDocumentSession prepare(File sessionBase, File source, long maxInputBytes, BooleanSupplier canContinue) throws IOException {
        if(canContinue==null){ ErrorReporter2.report("A cancellation check is required"); return null; }
        checkCancelled(canContinue);
        long maxInput=Math.min(MAX_INPUT_BYTES,maxInputBytes);
        if(maxInput<=0||source==null||!source.isFile()) throw invalid();
        if(source.length()>maxInput) throw new LimitException(DocumentReadLimitException.Kind.JTD_INPUT_BYTES,source.length(),maxInput);
        File parent=new File(sessionBase,"jtd-sessions"); if(!parent.isDirectory()&&!parent.mkdirs()) throw invalid();
        JtdDocumentSession session=new JtdDocumentSession(Files.createTempDirectory(parent.toPath(),"document-").toFile(),maxInput); long copied=0;
        try{
            try(InputStream input=new BufferedInputStream(new FileInputStream(source));FileOutputStream output=new FileOutputStream(session.inputFile)){
                byte[] b=new byte[65536]; int n; while((n=input.read(b))!=-1){checkCancelled(canContinue); copied+=n; if(copied>maxInput) throw new LimitException(DocumentReadLimitException.Kind.JTD_INPUT_BYTES,copied,maxInput); output.write(b,0,n);} if(copied<HEADER_BYTES) throw invalid();
            }
            validateAndDecode(session,maxInput,canContinue); checkCancelled(canContinue); return session;
        }catch(Throwable exception){session.close(); throw exception;}
    }
    public static void validateAndDecode(JtdDocumentSession s,long limit,BooleanSupplier canContinue)throws IOException{
        long maxDecoded=Math.min(MAX_EXPANDED_BYTES,limit*4L); validateOleFile(s.inputFile,canContinue);
        try(POIFSFileSystem input=new POIFSFileSystem(s.inputFile,true)){
            DirectoryNode root=input.getRoot(); boolean hasText=root.hasEntry("DocumentText"), hasLh5=root.hasEntry("JSCompDocument");
            if(hasText) { byte[] prefix=readHeaderBytes(root,SSMG_HEADER.length); if(!Arrays.equals(prefix,SSMG_HEADER)) throw invalid(); }
            else if(!hasLh5) throw invalid();
            checkEntryTree(root,limit,maxDecoded,new long[]{0,0},0,canContinue);
            if(hasLh5){byte[] decoded=CompressedDocumentDecoder.decode(readStreamBounded(root,"JSCompDocument",limit,canContinue),maxDecoded,canContinue); checkCancelled(canContinue); try{try(FileOutputStream out=new FileOutputStream(s.decodedFile)){out.write(decoded);} validateOleFile(s.decodedFile,canContinue);try(POIFSFileSystem decodedFs=new POIFSFileSystem(s.decodedFile,true)){DirectoryNode decodedRoot=decodedFs.getRoot(); if(!hasText&&!decodedRoot.hasEntry("DocumentText")) throw invalid(); if(decodedRoot.hasEntry("DocumentText") && !Arrays.equals(readHeaderBytes(decodedRoot,SSMG_HEADER.length),SSMG_HEADER)) throw invalid(); checkEntryTree(decodedRoot,maxDecoded/3L,maxDecoded,new long[]{0,0},0,canContinue);}}finally{s.decodedFile.delete();}}
        } catch(LimitException|InterruptedIOException|java.util.concurrent.CancellationException e){throw e;}catch(IOException|RuntimeException e){AppLogger.log("Ichitaro container is invalid",e); IOException failure=invalid(); failure.initCause(e); throw failure;}
    }

    public String getToken(){return token;}
    public long length(){return inputFile.length();}
    public synchronized InputStream openInput()throws IOException{if(closed||!inputFile.isFile()||inputFile.length()>MAX_INPUT_BYTES)throw invalid(); return new BufferedInputStream(new FileInputStream(inputFile));}

    @Override
    public synchronized void close(){ if(closed) return; closed=true; inputFile.delete(); decodedFile.delete(); directory.delete(); }

    public synchronized byte[] readDocumentText(int maxBytes,BooleanSupplier canContinue)throws IOException{
        if(maxBytes<SSMG_HEADER.length||maxBytes>MAX_INPUT_BYTES||canContinue==null) throw new IllegalArgumentException("A bounded preview and cancellation check are required");
        if(closed||!inputFile.isFile()||inputFile.length()>budget)throw invalid(); checkCancelled(canContinue); try(POIFSFileSystem input=new POIFSFileSystem(inputFile,true)){DirectoryNode node=input.getRoot(); if(node.hasEntry("DocumentText")) return readDocumentTextBounded(node,maxBytes,canContinue); byte[] decoded=CompressedDocumentDecoder.decode(readStreamBounded(node,"JSCompDocument",budget,canContinue),Math.min(MAX_EXPANDED_BYTES,budget*4L),canContinue);checkCancelled(canContinue); try{try(FileOutputStream out=new FileOutputStream(decodedFile)){out.write(decoded);} validateOleFile(decodedFile,canContinue);try(POIFSFileSystem decodedFs=new POIFSFileSystem(decodedFile,true)){return readDocumentTextBounded(decodedFs.getRoot(),maxBytes,canContinue);}}finally{decodedFile.delete();}}
        catch(LimitException|InterruptedIOException|java.util.concurrent.CancellationException e){throw e;} catch(IOException|RuntimeException e){throw new IOException("Ichitaro preview is unavailable",e);} }
}
