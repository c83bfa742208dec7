package com.linkedin.spring.cmdline;

import java.util.Collections;
import java.util.List;

/** Test main bean: prints its values on doRun, returns its code, prints ABORT on doAbort. */
public class EchoApp implements CmdLineApp
{
  private String _text = "";
  private int _code;
  private List<Object> _items = Collections.emptyList();

  public void setText(String text) { _text = text; }
  public void setCode(int code) { _code = code; }
  public void setItems(List<Object> items) { _items = items; }

  public int doRun()
  {
    System.out.println("RUN " + _text + " " + _items);
    return _code;
  }

  public void doAbort()
  {
    System.out.println("ABORT");
  }

  @Override
  public String toString()
  {
    return _text;
  }
}
