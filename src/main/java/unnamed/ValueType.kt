/*
 * Serves as one class standing in for many small interfaces, with the kind byte picking the branch
 * taken by the enum lookup and by toString. The companion reads EPUB archives: readEpub loads
 * every zip entry into memory under size limits, then parseEpub finds the package document through
 * container.xml, reads it, and builds the table of contents from either an NCX file or an EPUB 3
 * nav document. The instance side supplies map entries with strong keys and weak values, whose
 * creation, copying and value updates all go through WeakEntry and LinkedWeakEntry bound to the
 * segment's reference queue. It also picks an object instantiator from the running VM's name,
 * opens a store listing, and runs collected suspend tasks while gathering their failures.
 */
package unnamed

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.NotSerializableException
import java.io.ObjectInputStream
import java.io.Serializable
import java.lang.reflect.AccessibleObject
import java.util.ArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipInputStream
import org.w3c.dom.Element
import nl.siegmann.epublib.domain.Book
import nl.siegmann.epublib.domain.Resource
import nl.siegmann.epublib.domain.Resources
import nl.siegmann.epublib.domain.TOCReference
import nl.siegmann.epublib.domain.TableOfContents
import nl.siegmann.epublib.epub.EpubReadLimits
import nl.siegmann.epublib.epub.EpubReader
import nl.siegmann.epublib.epub.NCXDocument
import nl.siegmann.epublib.epub.PackageDocumentReader
import nl.siegmann.epublib.service.MediatypeService
import org.objenesis.instantiator.ObjectInstantiator
import org.objenesis.instantiator.android.Android10Instantiator
import org.objenesis.instantiator.android.Android17Instantiator
import org.objenesis.instantiator.android.Android18Instantiator
import org.objenesis.instantiator.basic.AccessibleInstantiator
import org.objenesis.instantiator.basic.ObjectInputStreamInstantiator
import org.objenesis.instantiator.gcj.GCJInstantiator
import org.objenesis.instantiator.perc.PercInstantiator
import org.objenesis.instantiator.sun.SunReflectionFactoryInstantiator
import org.objenesis.instantiator.sun.UnsafeFactoryInstantiator
import org.objenesis.strategy.PlatformDescription
import org.w3c.dom.Node

/**
 * Only findValueByNumber and toString read kind; every other override behaves the same for any
 * kind.
 */
class ValueType(@JvmField val kind:Byte): EnumNumberLookup, EntryHelper, InstantiatorFactory, DelegateFactory, FailureHandler, EventLogger, TreeVisitor, ArgsProvider, java.util.function.Function<Any?, Any?>, ExtrasKey{
    companion object{
        /**
         * These shared instances have kinds 1 to 5, none of which is 20, 24 or 25, so they always
         * take the default branches of findValueByNumber and toString.
         */
        @JvmField val KIND_ONE=ValueType(1)
        @JvmField val KIND_TWO=ValueType(2)
        @JvmField val KIND_THREE=ValueType(3)
        @JvmField val KIND_FOUR=ValueType(4)
        @JvmField val KIND_FIVE=ValueType(5)

        // Builds a book from the unpacked entries, reading the container, package document and table of contents.
        @JvmStatic
        fun parseEpub(resources:Resources):Book{
            val book=Book()
            // Dropping the mimetype entry keeps it out of the resources handed to the package
            // reader below.
            resources.remove("mimetype")
            val resourceMap=resources
            // Removing container.xml from the map means it is used only to locate the package
            // document and is not kept as a book resource.
            val containerResource=resourceMap.remove("META-INF/container.xml") as Resource?
            var packagePath="OEBPS/content.opf"
            if(containerResource!=null){
                var fullPath:String
                try{
                    // Takes the full-path of the first rootfile under the first rootfiles element;
                    // a missing element makes the cast or lookup throw, and the catch falls back
                    // to the default path.
                    fullPath=((EpubXml.parseDocument(containerResource).documentElement.getElementsByTagName("rootfiles")
                        .item(0) as Element).getElementsByTagName("rootfile").item(0) as Element).getAttribute("full-path")
                }catch(e:Exception){
                    Log.e("dv1", "Package container could not be read")
                    fullPath="OEBPS/content.opf"
                }
                // DOM getAttribute returns an empty string for a missing attribute, so a blank
                // value keeps the default OEBPS/content.opf.
                if(!StringChecks.isBlank(fullPath)){
                    packagePath=fullPath
                }
            }
            // The package entry is removed so it is not read again as ordinary content; when no
            // entry has this path the result is null, and any failure in the reader is only
            // logged, so a book is still returned.
            val packageResource=resourceMap.remove(packagePath) as Resource?
            try{
                PackageDocumentReader.read(packageResource, EpubReader(), book, resources)
            }catch(e:Exception){
                Log.e("dv1", "Package document could not be read")
            }
            book.opfResource=packageResource
            // The package element's version attribute; an unreadable package counts as version 2.
            val version=try{ EpubXml.parseDocument(packageResource).documentElement.getAttribute("version") }catch(e:Exception){ "" }
            // For example "3.0" or "3.2" takes the nav branch, while "2.0" or the empty fallback
            // goes straight to NCX reading.
            if(version.startsWith("3.")){
                val tag=NavReader.logTag
                val tocResource=book.spine.tocResource
                if(tocResource==null){
                    Log.e(tag, "Book does not contain a table of contents file")
                }else{
                    try{
                        // An EPUB 3 book whose spine still points at an .ncx file is read the EPUB
                        // 2 way.
                        if(tocResource.href.endsWith(".ncx")){
                            NCXDocument.read(book, EpubReader())
                        }else{
                            val navElement=EpubXml.parseDocument(tocResource).getElementsByTagName("nav").item(0) as Element?
                            if(navElement!=null){
                                // Uses only the first ol inside the first nav element; if there is
                                // none, the cast of the null item throws and the catch below logs
                                // the failure.
                                val childNodes=(navElement.getElementsByTagName("ol").item(0) as Element).childNodes
                                val items:ArrayList<TOCReference>
                                if(childNodes==null){
                                    items=ArrayList()
                                }else{
                                    val length=childNodes.length
                                    items=ArrayList(length)
                                    // Only direct children that are li elements become top-level
                                    // references, so text, comment and other element nodes are
                                    // skipped.
                                    for(index in 0 until childNodes.length){
                                        val node:Node?=childNodes.item(index)
                                        if(node!=null && node.nodeType==Node.ELEMENT_NODE){
                                            val element=node as Element
                                            if(element.tagName=="li"){
                                                items.add(NavReader.readNavItem(element, book))
                                            }
                                        }
                                    }
                                }
                                // The table of contents is replaced only when a nav element was
                                // found; otherwise the book keeps whatever the package reader set.
                                book.tableOfContents=TableOfContents(items)
                            }else{
                                Log.e(tag, "navMapElement is null")
                            }
                        }
                    }catch(e:Exception){
                        Log.e(tag, "Table of contents could not be read")
                    }
                }
            }else{
                NCXDocument.read(book, EpubReader())
            }
            return book
        }

        // Reads every zip entry into memory, reporting progress, then parses the collected entries.
        @JvmStatic
        @Throws(IOException::class)
        fun readEpub(stream:FileInputStream):Book2{
            // The buffer is reused for every entry, while totalBytes accumulates across all
            // entries so the limits can check the whole archive's size.
            val zipStream=ZipInputStream(stream)
            val resources=Resources()
            val buffer=ByteArray(8192)
            var totalBytes=0L
            var entryCount=0
            try{
            do{
                // A damaged archive stops reading: the current entry is closed if possible, any
                // failure doing that is attached as suppressed, and the original ZipException
                // propagates after the finally block closes the stream.
                val nextEntry:ZipEntry?=try{
                    zipStream.nextEntry
                }catch(e:ZipException){
                    Log.e("fs8", "Invalid or damaged zip file while reading next entry.", e)
                    try{
                        zipStream.closeEntry()
                    }catch(e2:IOException){
                        e.addSuppressed(e2)
                    }
                    throw e
                }
                if(nextEntry!=null){
                    val listener=EpubReadLimits.MEMORY
                    // Directories are counted too, because the count goes up before the directory
                    // check; checkEntry sees this entry's number and the bytes read before it.
                    entryCount++
                    listener.checkEntry(nextEntry, entryCount, totalBytes)
                }
                if(nextEntry!=null && !nextEntry.isDirectory){
                    val output=ByteArrayOutputStream()
                    while(true){
                        val read=zipStream.read(buffer)
                        if(read==-1){
                            break
                        }
                        val readCount=read.toLong()
                        totalBytes+=readCount
                        // The entry size passed includes the new chunk before it is written, e.g.
                        // 8192 bytes already buffered plus a 4000-byte read gives 12192.
                        EpubReadLimits.MEMORY.checkBytes(nextEntry, readCount+output.size(), totalBytes)
                        output.write(buffer, 0, read)
                    }
                    val name=nextEntry.name
                    val mediaType=MediatypeService.determineMediaType(name)
                    // Every entry is stored with UTF-8 as its encoding, and its media type is
                    // derived from the file name alone.
                    val resource=Resource(null, output.toByteArray(), name, mediaType, "UTF-8")
                    if(mediaType==MediatypeService.XHTML){
                        resource.inputEncoding="UTF-8"
                    }
                    resources.add(resource)
                }
            }while(nextEntry!=null)
            }finally{
                zipStream.close()
            }
            // Parsing starts only after the whole archive has been read and closed.
            return Book2.from(parseEpub(resources), null)
        }

        @JvmStatic
        fun describe(value:Serializable, error:Exception?):String{
            // With an error the message is appended after a space, e.g. "x" and message "bad" give
            // "x bad"; a null message appears as "null".
            val text=value.toString()
            if(error==null){
                return text
            }
            return "$text ${error.message}"
        }

        @JvmStatic
        fun logWarning(message:String){
            Log.w("Log", message.toString())
        }

        @JvmStatic
        fun isPackageInstalled(context:Context, targetPackage:String):Boolean {
            val pm=context.packageManager
            // The check is a substring match on package names, so any installed package whose name
            // contains the target counts; an empty list gives false.
            val apps=pm.getInstalledApplications(0)
            if(apps.size==0){
                return false;
            }
            apps.forEach{
                if(it.packageName.contains(targetPackage)){
                    return true;
                }
            }
            return false;
        }
    }

    override fun findValueByNumber(number:Int):Any{
        // Kind 25 resolves numbers to UnknownWireEnum; every other kind resolves to
        // BiddingSignalState.
        when(kind.toInt()){
            25 -> {
                // Numbers that UnknownWireEnum.forNumber does not map give UNRECOGNIZED instead of null.
                val value=dramerex.UnknownWireEnum.forNumber(number)
                return value ?: dramerex.UnknownWireEnum.UNRECOGNIZED
            }
            else -> {
                val fallback=dramerex.BiddingSignalState.UNKNOWN
                val resolved:dramerex.BiddingSignalState?
                if(number!=0){
                    if(number!=1){
                        resolved=null
                    }else{
                        resolved=dramerex.BiddingSignalState.COLLECTED_BIDDING_SIGNAL
                    }
                }else{
                    resolved=fallback
                }
                return resolved ?: fallback
            }
        }
    }

    override fun apply(o:Any?):Any?{
        // Passes a byte array or null through unchanged; any other value throws
        // ClassCastException.
        return o as ByteArray?
    }

    override fun handle(failure:OperationException):Any{
        // Never returns normally: the failure is rethrown to the caller.
        throw failure
    }

    /**
     * The name argument is ignored as well, and nothing is logged unless debug logging is enabled
     * for that tag.
     */
    override fun logEvent(bundle:Bundle, name:String?){
        // The bundle itself is never logged.
        if(Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)){
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
        }
    }

    // Prefers the store app when one is installed, otherwise opens the web listing.
    fun openInStore(context:Context, packageName:String){
        // Either package name counts as a store app; if the market intent finds no activity, the
        // web listing is opened instead.
        if(isPackageInstalled(context, "com.google.market") || isPackageInstalled(context, "com.android.vending")){
            try{
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                return
            }catch(e:ActivityNotFoundException){
                // Falls through to the web listing.
            }
        }
        context.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }

    // Runs every collected task, keeping the first failure and attaching later ones as suppressed.
    suspend fun runCollectedTasks(list:List<*>, runner:BlockRunner){
        // The list starts empty and is only passed into the block; the loop runs whatever it holds
        // once execute returns.
        val tasks=ArrayList<suspend () -> Unit>()
        runner.execute(CollectTasksBlock(list, tasks, null, 0))
        var error:Throwable?=null
        // Tasks run one after another, and a failure does not stop later tasks: if A fails, B
        // succeeds and C fails, A's exception is thrown with C's attached as suppressed.
        for(task in tasks){
            try{
                task()
            }catch(e:Throwable){
                val current=error
                if(current==null){
                    error=e
                }else{
                    current.addSuppressed(e)
                }
            }
        }
        val failure=error
        if(failure!=null){
            throw failure
        }
    }

    override fun keyStrength():ReferenceStrength{
        return ReferenceStrength.STRONG
    }

    override fun setValue(segment:SegmentBase, entry:EntryBase, value:Any?){
        (entry as WeakEntry).value=value
    }

    /**
     * A null next gives a plain WeakEntry at the head of a bucket; otherwise a LinkedWeakEntry
     * chains to it, and both register with the segment's reference queue.
     */
    override fun newEntry(segment:SegmentBase, key:Any?, hash:Int, next:EntryBase?):EntryBase{
        val entrySegment=segment as EntrySegment
        val previous=next as WeakEntry?
        if(previous==null){
            return WeakEntry(entrySegment.referenceQueue, key, hash)
        }
        return LinkedWeakEntry(entrySegment.referenceQueue, key, hash, previous)
    }

    override fun newInstantiatorOf(type:Class<*>):Instantiator?{
        // HotSpot and OpenJDK VMs use SunReflectionFactory unless running on Google App Engine;
        // Dalvik goes through the API-level checks, e.g. level 15 gives Android17Instantiator and
        // level 19 gives Android18Instantiator.
        val vmName=PlatformDescription.JVM_NAME
        if(!vmName.startsWith("Java HotSpot") && !vmName.startsWith("OpenJDK")){
            if(vmName.startsWith("Dalvik")){
                // Android builds on the OpenJDK libraries are checked first, before any API-level
                // comparison.
                if(PlatformDescription.isAndroidOpenJDK()){
                    return wrap(UnsafeFactoryInstantiator(type))
                }
                val apiLevel=PlatformDescription.ANDROID_VERSION
                if(apiLevel<=10){
                    return wrap(Android10Instantiator(type))
                }
                if(apiLevel<=17){
                    return wrap(Android17Instantiator(type))
                }
                return wrap(Android18Instantiator(type))
            }
            if(vmName.startsWith("BEA")){
                return wrap(SunReflectionFactoryInstantiator(type))
            }
            if(vmName.startsWith("GNU libgcj")){
                return wrap(GCJInstantiator(type))
            }
            if(vmName.startsWith("PERC")){
                return wrap(PercInstantiator(type))
            }
            // Any VM name not matched above falls back to the Unsafe-based instantiator.
            return wrap(UnsafeFactoryInstantiator(type))
        }
        if(PlatformDescription.isGoogleAppEngine()){
            // On App Engine, serializable types are created through object stream deserialization
            // and all other types through an accessible constructor.
            if(Serializable::class.java.isAssignableFrom(type)){
                return wrap(ObjectInputStreamInstantiator(type))
            }
            return wrap(AccessibleInstantiator(type))
        }
        return wrap(SunReflectionFactoryInstantiator(type))
    }

    private fun wrap(instantiator:ObjectInstantiator<*>):Instantiator{
        // Each call of the returned Instantiator creates a new object through the wrapped
        // objenesis instantiator.
        return Instantiator { instantiator.newInstance() }
    }

    override fun newSegment(map:EntryMap, initialCapacity:Int):SegmentBase{
        return EntrySegment(map, initialCapacity)
    }

    override fun valueStrength():ReferenceStrength{
        return ReferenceStrength.WEAK
    }

    override fun visit(node:VisitableNode):Any?{
        // The result of accept must be a VisitResult or null; anything else throws
        // ClassCastException.
        return node.accept(this) as VisitResult?
    }

    override fun copy(segment:SegmentBase, original:EntryBase, newNext:EntryBase?):EntryBase?{
        val entrySegment=segment as EntrySegment
        val source=original as WeakEntry
        val next=newNext as WeakEntry?
        val key=source.get()
        // The key comes from the entry's referent; once it has been cleared, copy returns null
        // instead of a new entry.
        if(key==null){
            return null
        }
        val hash=source.hash
        val copied:WeakEntry
        if(next==null){
            copied=WeakEntry(entrySegment.referenceQueue, key, hash)
        }else{
            copied=LinkedWeakEntry(entrySegment.referenceQueue, key, hash, next)
        }
        // The copy keeps the key, hash and value but takes the new next pointer and the given
        // segment's reference queue.
        copied.value=source.value
        return copied
    }

    override fun toString():String{
        when(kind.toInt()){
            20 -> {
                // The hash is printed in hex, e.g. a hashCode of 255 with kind 20 gives
                // "CreationExtras.Key@ff<kotlin.String>".
                val hashText=hashCode().toString(16)
                return "CreationExtras.Key@$hashText<${String::class.qualifiedName}>"
            }
            24 -> {
                val hashText=hashCode().toString(16)
                return "CreationExtras.Key@$hashText<${Application::class.qualifiedName}>"
            }
            else -> return super.toString()
        }
    }

    override fun provide(args:ProviderArgs):Any{
        // The args are ignored, and each call returns a new ProvidedInstance.
        return ProvidedInstance()
    }

    override fun create(source:Any?):Delegate{
        // The source is ignored, and each call builds a new delegate with the same fixed
        // arguments.
        return WrappingDelegate(0, TaggedComponent(7))
    }

}
