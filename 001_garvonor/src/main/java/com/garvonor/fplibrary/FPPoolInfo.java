package com.garvonor.fplibrary;

/**
	Interface providing access to information about a pool.
*/
public interface FPPoolInfo
{
	/**
	  Returns the capacity of the pool.
	  
	  @return the capacity of the pool in bytes.
	*/
	long getCapacity();
	
	/**
	  Returns the free space in the pool.
	  
	  @return the free space available in the pool in bytes.
	*/
	long getFreeSpace();
	
	/**
	  Returns the id of the cluster.
	  
	  @return ClusterID a unique ID describing the cluster.
	*/
	String getClusterID();
	
	/**
	  Returns the name of the cluster 
	  
	  @return the name of the cluster.
	*/
	String getClusterName();
	
	/**
	  Returns the version of the cluster.
	  
	  @return the version of the cluster.
	*/
	String getVersion();
	
	/**
	  Returns the address of the replica.
	  
	  @return the address of the replica.
	*/
	String getReplicaAddress();
} // interface FPPoolInfo
