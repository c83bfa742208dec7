package com.linkedin.spring.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.springframework.core.io.Resource;
import org.xeril.util.io.resource.FileResource;

/**
 * This class provides support for loading spring configuration from
 * LIN resources by exposing a LIN resource as a Spring {@link Resource}.
 * Relative resources are resolved through the LIN resource in
 * {@link #createRelative(String)}.
 */
public class LinToSpringResourceAdapter implements Resource {

   private final org.xeril.util.io.resource.Resource _resource;

   public LinToSpringResourceAdapter(org.xeril.util.io.resource.Resource resource) {
      _resource = resource;
   }

   
   public Resource createRelative(String location) throws IOException {
      // Wraps the relative LIN resource, so relative locations Spring resolves from here also go
      // through LIN.
      return new LinToSpringResourceAdapter(_resource.createRelative(location));
   }

   
   public boolean exists() {
      return _resource.exists();
   }

   
   public String getDescription() {
      return _resource.toString();
   }

   
   public File getFile() throws IOException {
      // Only file-backed LIN resources have a File. Anything else gets IOException, as
      // Resource.getFile requires when no file exists.
      if (_resource instanceof FileResource) {
         FileResource fileResource = (FileResource) _resource;
         return fileResource.getFile();
      }
      throw new IOException(_resource + " is not on the filesystem");
   }

   
   public String getFilename() {
      return _resource.getFilename();
   }

   
   public URL getURL() throws IOException {
      // URI.toURL throws MalformedURLException, an IOException, when no URL handler exists for the
      // URI's scheme.
      return _resource.toURI().toURL();
   }

   
   public URI getURI() {
      return _resource.toURI();
   }

   
   /**
    * The adapter never represents an already opened stream, so its
    * input stream may be requested more than once.
    *
    * @return always false
    */
   public boolean isOpen() {
      return false;
   }

   
   public boolean isReadable() {
      // Readable is taken to mean the same as existing; no separate read check is made.
      return _resource.exists();
   }

   
   public long lastModified() throws IOException {
      return _resource.lastModified();
   }

   
   public long contentLength() throws IOException {
      // Counts the bytes of the wrapped resource's content.
      InputStream in = _resource.getInputStream();
      try {
         long length = 0;
         byte[] buffer = new byte[4096];
         for (int n; (n = in.read(buffer)) != -1;) {
            length += n;
         }
         return length;
      } finally {
         in.close();
      }
   }

   
   public InputStream getInputStream() throws IOException {
      return _resource.getInputStream();
   }

   
   /**
    * Gets the linkedin resource
    *
    * @return Lin resource
    */
   public org.xeril.util.io.resource.Resource getLinResource() {
      return _resource;
   }

   @Override
   public String toString() {
      // Same text as getDescription, so messages show the wrapped LIN resource.
      return _resource.toString();
   }
}
