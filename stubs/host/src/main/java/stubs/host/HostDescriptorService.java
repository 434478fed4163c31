// Stand-in for the host content repository's descriptor service, written from its callers.
package stubs.host;

import org.alfresco.service.descriptor.Descriptor;
import org.alfresco.service.descriptor.DescriptorService;

/**
 * Describes the repository by the name and version it is given.
 */
public class HostDescriptorService implements DescriptorService
{
    private String name;
    private String version;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public Descriptor getCurrentRepositoryDescriptor()
    {
        return new Descriptor()
        {
            public String getName()
            {
                return name;
            }

            public String getVersion()
            {
                return version;
            }
        };
    }
}
