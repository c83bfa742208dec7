package com.linkedin.spring.core;

/**
 * Names of the properties that describe the application's identity and where it runs. Interface
 * fields are implicitly public static final.
 */
public interface ApplicationConstants
{
  // The name of the app.
  String APP_NAME_PROPERTY_NAME = "com.linkedin.app.name";  
  
  // The name of the physical container that the app is running in.
  String CONTAINER_NAME_PROPERTY_NAME = "com.linkedin.container.name";
  
  // The port of the container that the app is running in.
  String CONTAINER_PORT_PROPERTY_NAME = "com.linkedin.container.port";
  
  // The version of the application.
  String APP_VERSION_PROPERTY_NAME = "com.linkedin.app.version";
  
  // A boolean switch that indicates whether the app version is strict or not
  String APP_VERSION_STRICT_PROPERTY_NAME = "com.linkedin.app.version.strict";
  
  // A qualifier for the version
  String APP_VERSION_QUALIFIER_PROPERTY_NAME = "com.linkedin.app.version.qualifier"; 
  
  // The physical machine the app is running on
  String APP_MACHINE_PROPERTY_NAME = "com.linkedin.app.machine";
  
  // The app environment.
  String APP_ENV_PROPERTY_NAME = "com.linkedin.app.env";
  
  // The application instance within a physical environment.
  String APP_INSTANCE_PROPERTY_NAME = "com.linkedin.app.instance";
  
  String APP_CANONICAL_LOCALHOST_NAME = "com.linkedin.app.localhost";
}
